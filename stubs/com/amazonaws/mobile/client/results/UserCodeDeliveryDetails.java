// Stand-in for the AWS Mobile Client's results.UserCodeDeliveryDetails (the AWS SDK is replaced here): where a
// code went. Here codes go to the log; the destination names the (masked) address they stand for.
package com.amazonaws.mobile.client.results;

public class UserCodeDeliveryDetails {
    private final String destination;

    public UserCodeDeliveryDetails(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    @Override
    public String toString() {
        return "code sent to " + destination;
    }
}
