/*
 * Calls the static SypbatchUI table refresh each time it runs.
 */
package com.valsaza.sypbatch.ui;

final class RefreshTask implements Runnable
{
    @Override
    public final void run() {
        SypbatchUI.refreshTable();
    }

}
