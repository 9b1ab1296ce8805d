package me.rrs.serverbooster.model;

/**
 * One alert shown in chat and on the ALERTS page; it keeps its creation time so its age can be
 * shown beside it.
 */
public class AlertEntry {

    public enum Severity {
        INFO,
        WARNING,
        CRITICAL
    }

    private final String type;
    private final String description;
    private final Severity severity;
    private final long createdAt;

    public AlertEntry(String type, String description, Severity severity) {
        this.type = type;
        this.description = description;
        this.severity = severity;
        this.createdAt = System.currentTimeMillis();
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public Severity getSeverity() {
        return severity;
    }

    /**
     * Age in the largest whole unit reached, rounded down: "12s ago" under a minute, "3m ago" under
     * an hour, "1h ago" under a day, then days, e.g. "2d ago".
     */
    public String getTimeAgo() {
        long seconds = Math.max(0L, (System.currentTimeMillis() - createdAt) / 1000L);
        if (seconds < 60) return seconds + "s ago";
        if (seconds < 3600) return (seconds / 60) + "m ago";
        if (seconds < 86400) return (seconds / 3600) + "h ago";
        return (seconds / 86400) + "d ago";
    }
}
