/* Stand-in for the outside framework's feedback value: the text and the phone ("" when none). */
package com.obdera.frame.model;

public class FeedbackInfo {
    private final String content;
    private final String phone;

    public FeedbackInfo(String content, String phone) {
        this.content = content;
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public String getPhone() {
        return phone;
    }
}
