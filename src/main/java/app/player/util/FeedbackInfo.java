/*
 * A plain holder of one feedback mail, filled through its setters and read directly by
 * LogUploader: sender and recipient form the SMTP envelope, username and replyTo go into headers.
 */
package app.player.util;

/**
 * One feedback mail: who sends it to whom, its text and an optional attached file.
 */
public class FeedbackInfo {
    public String sender;
    public String username;
    public String recipient;
    public String replyTo;
    public String subject;
    public String body;
    /**
     * This is a file path; LogUploader leaves it out when it is null or not a regular file.
     */
    public String attachment;

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
