package com.project.gugu.music.service.entity;

import com.google.gson.Gson;

/**
 * A user's feedback message and how to reach them.
 */
public class FeedbackModel {
    private String content;
    private String contact;

    public FeedbackModel(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
