package com.valsaza.sypbatch.ui;

import static com.valsaza.sypbatch.ui.GuiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartupTest {

	@Test
	void startsLogsInAndShowsGroupsClientsAndTheServer() throws Exception {
		SypbatchUI ui = GuiHarness.start();
		until(() -> ui.frame.isVisible());
		until(() -> ui.machineTableModel.getMachineNames().contains("localhost"));
		assertEquals("ALL", onEdt(() -> SypbatchUI.getStreamById(1).name));
		until(() -> ui.serverStatusBar.connected);
		// the server's time comes with its heartbeats; the status bar shows it from its third 10 s cycle on
		for (int i = 0; i < 300 && onEdt(() -> ui.serverStatusBar.time_val.getText().startsWith("---")); i++) Thread.sleep(100);
		assertFalse(onEdt(() -> ui.serverStatusBar.time_val.getText().startsWith("---")));
	}
}
