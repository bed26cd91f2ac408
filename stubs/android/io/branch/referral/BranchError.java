// Stand-in for the Branch deep-link SDK (a link-attribution service no machine here reaches).
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
