/*
 * Options for makeBackgroundTaskQueue; the class holds no settings.
 */
package messaging

class TaskQueueOptions
