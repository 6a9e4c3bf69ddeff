package gears.widget.animclock.billing;

/** The store's response code for one billing call, with a message for the log. */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * Only RESPONSE_OK (0) is success; -1003 and every store error are failures.
	 */
	public boolean isSuccess() {
		return response == BillingHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response: " + response + ")";
	}
}
