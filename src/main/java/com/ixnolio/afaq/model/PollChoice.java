package com.ixnolio.afaq.model;

/**
 * An option of a poll, a row of the polls_choices table. Its value is its vote count, read as
 * getValue, getVotes and getDuration.
 */
public class PollChoice {
    private long id, pollId, value;
    private String title;

    public PollChoice(long id, String title, long pollId, long value) {
        this.id = id;
        this.title = title;
        this.pollId = pollId;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getPollId() {
        return pollId;
    }

    public long getValue() {
        return value;
    }

    public long getVotes() {
        return value;
    }

    public long getDuration() {
        return value;
    }

    public void setVotes(long votes) {
        this.value = votes;
    }
}
