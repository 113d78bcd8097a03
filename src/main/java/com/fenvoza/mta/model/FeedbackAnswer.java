/*
 * Records one feedback step's value and update status under the same step ID.
 */
package com.fenvoza.mta.model;

public class FeedbackAnswer extends BasicAnswer {
    public void setAnswer(int stepId, String value, int updateStatus) {
        addData(stepId, value);
        addUpdateStatus(stepId, updateStatus);
    }
}
