/**
 * Declares a single callback that takes a message string.
 */
interface ThreadCommunicator {
    void processDoneNotify(String presenterMessage);
}
