/*
 * Pairs an FAQ answer and question; the constructor takes the answer first.
 */
package com.torberel.sc.avacar.bean;

public class FaqModel {

    public String ans;
    public String que;

    public FaqModel(String answer,String question){
        this.ans = answer;
        this.que = question;
    }
}
