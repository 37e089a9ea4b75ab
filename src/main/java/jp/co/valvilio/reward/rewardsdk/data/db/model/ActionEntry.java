package jp.co.valvilio.reward.rewardsdk.data.db.model;

import java.util.Date;

/**
 * One row of the "failedaction" table: an action kept for replay with its signature, and the
 * cipher IV in option.
 */
public class ActionEntry {

    private Integer id;
    private String actionCode;
    private Date date;
    private String signature;
    private String option;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
