package platform

import java.util.concurrent.Executor

// Where a channel's handler runs its messages.
class TaskQueue(val executor: Executor)
