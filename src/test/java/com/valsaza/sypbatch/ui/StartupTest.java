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
	}
}
