package pdb.app.base.ui

/**
 * Marks an activity drawn under a transparent status bar (see prepareWindow).
 */
interface TransparentStatusBar
