package com.miralia.conafut2019.Models;

/**
 * A day of the schedule strip. date is shown as its first three characters and what follows the
 * fourth, e.g. "Mon 12/03".
 */
public class ModelScheduleDays {
    private String date;
    private boolean checked;

    public ModelScheduleDays(String date, boolean checked) {
        this.date = date;
        this.checked = checked;
    }

    public String getDate() {
        return date;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
