package com.valsaza.sypbatch.ui;

final class ResumePollingTask implements Runnable
{
    private SypbatchUI ui;

    ResumePollingTask(SypbatchUI ui) {
        this.ui = ui;
    }

    /**
     * Switches the poll button to its resume state.
     */
    @Override
    public final void run() {
        // Changes only the button's icon and label; polling itself is not touched here.
        ui.pauseScheduleItem.setIcon(ui.pauseOrangeIcon);
        ui.pauseScheduleItem.setText("Resume Schedule Polling");
    }

}
