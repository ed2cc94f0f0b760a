/*
 * Downloads one URL into dirPath + fileName on a background thread and reports the result through
 * OnSuccessListener or OnErrorListener. A dialog shows progress when showProgress is 1. start
 * checks its inputs, creates the directory and an empty target file, then launches DownloadThread.
 * The thread streams the body into the file and posts progress, completion or failure codes to a
 * Handler on the main looper, which updates the dialog and calls the listeners there. Set the
 * listeners before start, because an empty address or a failure to create the file calls
 * errorListener directly from start. While cancelled is true, the thread posts no messages.
 */
package com.obdera.chinaacc.bank.caishui.app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.frame.listener.OnErrorListener;
import com.obdera.frame.listener.OnSuccessListener;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.widget.DialogHelper;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 文件下载器
 * 
 */
public class FileDownloader {
	/**
	 * 下载文件的地址
	 */
	private String url;
	/**
	 * 文件要存放的目录路径
	 */
	private String dirPath;
	/**
	 * 下载后文件的名字
	 */
	private String fileName;
	/**
	 * 下载后的目标文件
	 */
	private File targetFile;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 进度对话框
	 */
	private ProgressDialog progressDialog;
	/**
	 * 是否被取消了
	 */
	private boolean cancelled = false;
	/**
	 * 消息处理器
	 */
	private Handler handler;
	/**
	 * 是否显示进度对话框,1为显示
	 */
	private int showProgress = 1;

	/** 下载完成的接口 */
	protected OnSuccessListener successListener;
	/** 错误事件接口 */
	protected OnErrorListener errorListener;

	/**
	 * showProcess is stored as showProgress. Only the value 1 shows the dialog and opens an
	 * already downloaded file; any other value gives the toast-only behaviour used for saved
	 * images.
	 */
	public FileDownloader(Context context, String url, String dirPath,
			String fileName, int showProcess) {
		this.context = context;
		this.url = url;
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.showProgress = showProcess;
		// The handler is bound to the main looper explicitly, so the downloader can be built on
		// any thread and its callbacks still run on the UI thread.
		initHandler();
	}

	public void start() {
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(dirPath)) {
			if (errorListener != null) {
				errorListener.onError("地址为空");
			}
			return;
		}
		FileUtil.createDir(dirPath);
		// dirPath and fileName are joined with no separator, so dirPath must already end with one;
		// for example "dir/" plus "a.pdf" gives "dir/a.pdf".
		targetFile = new File(dirPath + fileName);
		// Any file already at this path counts as downloaded and is not fetched again. The empty
		// file is created before the download begins, and a failed download deletes it again.
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				if (errorListener != null) {
					errorListener.onError("无法生成文件" + e.toString());
				}
				return;
			}
			if (showProgress == 1) {
				showProgressDialog("正在下载，请稍候");
			}
			new DownloadThread().start();
		} else {
			// When the dialog mode is on, the existing file is opened at once through the intent
			// from ListItemInfoActivity; neither listener is called in either branch.
			if (showProgress == 1) {
				ToastUtil.showToast(context, "附件已下载，直接打开");
				// 文件跳转
				context.startActivity(ListItemInfoActivity
						.getOpenFileIntent(dirPath + fileName));
			} else {
				ToastUtil.showToast(context, "图片已保存");
			}
		}
	}

	/**
	 * 下载线程
	 * 
	 */
	class DownloadThread extends Thread {

		@Override
		public void run() {
			// The flag is checked once before connecting; after that the loop keeps reading even
			// when cancelled, and only the messages are skipped.
			if (cancelled) {
				return;
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 设置超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			// Each blocking read has a 5000 ms timeout, so a stall longer than that ends in the
			// catch block, which deletes the partial file.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpGet httpGet = new HttpGet(url);
			FileOutputStream fos = null;
			try {
				HttpResponse response = httpClient.execute(httpGet);
				// 错误状态的内容不是文件，按下载失败处理
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
				}
				HttpEntity entity = response.getEntity();
				// 获得文件的总长度
				long total = entity.getContentLength();
				long currentLength = 0;
				InputStream is = entity.getContent();
				// When the entity has no content stream, nothing is written and no message is
				// posted, so the dialog stays up and neither listener fires.
				if (is != null) {
					fos = new FileOutputStream(targetFile);
					byte[] buf = new byte[1024];
					int ch = -1;
					int process = 0;
					while ((ch = is.read(buf)) != -1) {
						// Progress is an integer percentage of the content length; for example,
						// 51200 of 204800 bytes gives 25. The multiplication is done on longs
						// before the division, so partial progress is not cut to 0.
						currentLength += ch;
						// 控制位百分比（长度未知时为 0）
						process = total > 0 ? (int) (currentLength * 100 / total) : 0;
						fos.write(buf, 0, ch);
						if (!cancelled) {
							// 16385: 下载进度
							Message msg = handler.obtainMessage(16385,
									process);
							handler.sendMessage(msg);
						}
					}
					fos.flush();
					if (fos != null) {
						fos.close();
					}
					if (!cancelled) {
						if (targetFile.exists()) {
							// 16386: 下载完成
							handler.sendMessage(handler.obtainMessage(16386));
						} else {
							// 262163: 下载失败
							handler.sendEmptyMessage(262163);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 删除未下完或出错的文件，下次重新下载
				targetFile.delete();
				if (!cancelled) {
					handler.sendEmptyMessage(262163);
				}
			} finally {
				// The connection manager is shut down on every path, including a non-200 status
				// and any exception.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 初始化消息处理器
	 */
	private void initHandler() {
		// Messages are dispatched by their what code. The progress code carries the percentage in
		// obj as an Integer; the other two carry nothing and only close the dialog and call a
		// listener.
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16385:
					if (context != null && progressDialog != null) {
						// The cast relies on obtainMessage having boxed the int progress value as
						// an Integer.
						int percent = (Integer) msg.obj;
						progressDialog.setProgress(percent);
					}
					break;
				case 16386:
					// 仅在显示了对话框时关闭
					if (showProgress == 1) {
						dismissDialog();
					}
					if (successListener != null) {
						// The listener receives the absolute path of the downloaded file.
						successListener.onSuccess(targetFile.getAbsolutePath());
					}
					break;
				case 262163:
					// 仅在显示了对话框时关闭
					if (showProgress == 1) {
						dismissDialog();
					}
					if (errorListener != null) {
						errorListener.onError("下载失败,url=" + url);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void showProgressDialog(String message) {
		if (context == null) {
			return;
		}
		progressDialog = DialogHelper.createProgressDialog(context, message);
		// The dialog cannot be cancelled by the user; it closes only when the handler receives a
		// completion or failure message.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissDialog() {
		if (context != null && progressDialog != null) {
			progressDialog.cancel();
			// Clearing the field makes a second dismiss and any later progress messages do
			// nothing.
			progressDialog = null;
		}
	}

	public void setOnSuccessListener(OnSuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

}
