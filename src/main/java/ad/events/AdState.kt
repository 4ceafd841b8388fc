package ad.events

/** Where an ad platform's ad stands. */
enum class AdState {
    IDLE, LOADING, READY, FAILED
}
