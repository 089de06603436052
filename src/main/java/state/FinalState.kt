package state

// The last state, newer than any other.
class FinalState(val error: Throwable?) : State(Int.MAX_VALUE)
