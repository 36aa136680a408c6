// Stand-in for OpenIAB's result of a store call: response 0 is success.
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
