package com.ixnolio.afaq.model;

/**
 * Callbacks that open a post, related post, article, poll or program chosen on a screen.
 */
public interface Listener {
    void openPoll(long pollId);
    void openRelatedPost(int postId);
    void openArticle(int articleId);
    void openPost(int postId);
    void openProgram(Program2 program);
}
