package app.asr

/** Finger events MainActivity reports while recording ("action_move", "action_up"). */
enum class TouchAction { ACTION_MOVE, ACTION_UP }
