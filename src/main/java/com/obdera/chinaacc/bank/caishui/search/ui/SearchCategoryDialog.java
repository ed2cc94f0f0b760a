/*
 * Shows a full-width list dialog of organizations at the bottom of the screen and reports the one
 * the user taps. The caller passes the list and its adapter through setOrganizations and a
 * ResultCallback through setListener before the dialog is shown. A tap moves the check mark to the
 * tapped row, marks the item in the adapter and starts CategorySelectTask. After that task's short
 * delay the dialog dismisses itself and hands the organization to the callback.
 */
package com.obdera.chinaacc.bank.caishui.search.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.ResultCallback;
import com.obdera.chinaacc.bank.caishui.search.adapter.OptionSelectAdapter;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;

import java.util.ArrayList;

/**
 * 选项选择dialog
 */
@SuppressLint("NewApi")
public class SearchCategoryDialog extends DialogFragment {
	
    /**
     * organizations and adapter come from setOrganizations and must be set before the dialog is
     * created. A tapped position indexes organizations directly, so the adapter must show the same
     * list in the same order.
     */
    private ArrayList<OrgOption> organizations;
    private OptionSelectAdapter adapter;
    /**
     * Assigned in onCreateDialog. onPostExecute reports a result only while this is non-null.
     */
    ListView listView;
    /**
     * The mark image of the most recently tapped row, kept so the next tap can hide it before
     * showing its own.
     */
    ImageView selectedMark;
    ResultCallback listener;

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.search_option_select_popupwindow, null);

        listView = (ListView) view.findViewById(R.id.lv_option_select);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Null until the first tap, so the first tap has no earlier mark to hide.
                if ( selectedMark != null)
                    selectedMark.setVisibility(View.GONE);
                
                selectedMark = (ImageView) itemView
                        .findViewById(R.id.iv_option_select_item_mark);
                selectedMark.setVisibility(View.VISIBLE);
                // The adapter learns the selection too, so rows it binds later can show the mark
                // for this item.
                adapter.setSelected(organizations.get(position));
                // Each tap starts its own task, so tapping two rows quickly reports both, in the
                // order their delays end.
                new CategorySelectTask(organizations.get(position)).execute();
               
            }
        });

        // Built with a custom style instead of the default dialog look.
        Dialog dlg = new Dialog(getActivity(), R.style.dia_add_pic);
        dlg.setContentView(view);
        
        Window dialogWindow = dlg.getWindow();
        // Anchors the window to the bottom of the screen and stretches it to full width. Editing
        // the params object alone does not apply the width; setAttributes writes it back to the
        // window.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
      
        return dlg;
    }

    public void setOrganizations(ArrayList<OrgOption> organizations,OptionSelectAdapter adapter) {
        this.organizations = organizations;
        this.adapter = adapter;
    }

    /**
     * Waits 250 ms off the main thread, then dismisses and reports the organization on the main
     * thread. An interrupt only shortens the wait, and the organization is still reported.
     */
    private class CategorySelectTask extends
	AsyncTask<Object, Object, Object> {
        OrgOption organization;

        public CategorySelectTask(OrgOption organization) {
            this.organization = organization;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        	// Dismisses before reporting, so the callback runs after the dialog has gone.
        	dismiss();
            if (listView != null) {
                listener.onResult(organization);
            }
           
        }
    }

  
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }
}
