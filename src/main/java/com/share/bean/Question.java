package com.share.bean;

/**
 * A feedback question; s_answer stays null until it is answered.
 */
public class Question {
    private String s_question;
    private String s_answer;
    private String ctime;

    public String getS_question() {
        return s_question;
    }

    public String getS_answer() {
        return s_answer;
    }

    public String getCtime() {
        return ctime;
    }
}
