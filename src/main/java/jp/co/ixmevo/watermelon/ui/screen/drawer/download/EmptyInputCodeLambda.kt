package jp.co.ixmevo.watermelon.ui.screen.drawer.download

// No-op click handler for the input code area
private object EmptyInputCodeLambda : Function0<Unit> {
    /**
     * Holds no state, so one shared instance serves every use.
     */
    override fun invoke() {
    }
}
