package com.valsaza.sypbatch.ui;

final class PausePollingTask implements Runnable
{
    private SypbatchUI frame;

    PausePollingTask(SypbatchUI ui) {
        frame = ui;
    }

    /**
     * Switches the poll button to its pause state.
     */
    @Override
    public final void run() {
        // Changes only the button's icon and label; polling itself is not touched here.
        frame.pauseScheduleItem.setIcon(frame.pauseGreyIcon);
        frame.pauseScheduleItem.setText("Pause Schedule Polling");
    }

}
