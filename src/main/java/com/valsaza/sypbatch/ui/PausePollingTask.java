package com.valsaza.sypbatch.ui;

final class PausePollingTask implements Runnable
{
    private SypbatchUI ui;

    PausePollingTask(SypbatchUI ui) {
        this.ui = ui;
    }

    /**
     * Switches the poll button to its pause state.
     */
    @Override
    public final void run() {
        // Changes only the button's icon and label; polling itself is not touched here.
        ui.pauseScheduleItem.setIcon(ui.pauseGreyIcon);
        ui.pauseScheduleItem.setText("Pause Schedule Polling");
    }

}
