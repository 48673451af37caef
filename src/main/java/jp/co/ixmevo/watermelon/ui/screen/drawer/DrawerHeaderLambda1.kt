package jp.co.ixmevo.watermelon.ui.screen.drawer

// No-op action used by the drawer header.
internal val drawerHeaderAction1: () -> Unit = {}
