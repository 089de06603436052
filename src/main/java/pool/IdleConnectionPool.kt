package pool

import scheduling.TaskScheduler

import java.util.concurrent.TimeUnit

// A pool whose idle connections are timed in the given unit on the scheduler.
class IdleConnectionPool(val scheduler: TaskScheduler, val unit: TimeUnit)
