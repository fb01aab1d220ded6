/*
 * Describes a colleague in the user list, whose presence state is a plain string that is compared
 * against the fixed names in the companion.
 */
package model

/**
 * A transfer target; state is one of the state names in the companion.
 */
class User(
    val userId: String,
    val firstName: String,
    val lastName: String,
    val number: String,
    val avatarId: String,
    val state: String,
    val isWaiting: Boolean
) {

    /**
     * The tests expect ringing and early to colour a name as early, and the other four as active.
     */
    companion object {
        fun ringingState(): String {
            return "ringing"
        }

        fun earlyState(): String {
            return "early"
        }

        fun activeState(): String {
            return "active"
        }

        fun confirmedState(): String {
            return "confirmed"
        }

        fun heldState(): String {
            return "held"
        }

        fun transferState(): String {
            return "transfer"
        }
    }
}
