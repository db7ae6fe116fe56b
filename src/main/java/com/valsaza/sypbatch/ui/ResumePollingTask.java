package com.valsaza.sypbatch.ui;

final class ResumePollingTask implements Runnable
{
    private SypbatchUI frame;

    ResumePollingTask(SypbatchUI ui) {
        frame = ui;
    }

    /**
     * Switches the poll button to its resume state.
     */
    @Override
    public final void run() {
        // Changes only the button's icon and label; polling itself is not touched here.
        frame.pauseScheduleItem.setIcon(frame.pauseOrangeIcon);
        frame.pauseScheduleItem.setText("Resume Schedule Polling");
    }

}
