/*
 * Base for tasks that call the game server through the app's Api and turn every failure into the
 * app's exception types. A response whose isOK is false becomes an ApiException carrying its
 * error. Retrofit network and HTTP errors become NetworkException, and anything else is wrapped in
 * UnknownException. checkBonus lets subclasses announce a user's active bonus as a sticky
 * BonusEvent after the bonus's delay.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.api.Api;
import com.zalrotro.schoolboybattle.api.exceptions.ApiException;
import com.zalrotro.schoolboybattle.api.exceptions.NetworkException;
import com.zalrotro.schoolboybattle.api.exceptions.UnknownException;
import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBonus;
import com.zalrotro.schoolboybattle.api.model.SBUser;

import retrofit.RetrofitError;

public abstract class BaseApiTask<T> extends BaseStatusTask<SBBaseModel<T>> {

	/**
	 * Both fields are taken from the App singleton when the task is constructed.
	 */
	protected Api api = App.getInstance().getApi();
	protected App app = App.getInstance();

	public static class BonusEvent {
		private final SBBonus bonus;

		public BonusEvent(SBBonus bonus) {
			this.bonus = bonus;
		}

		public SBBonus getBonus() {
			return bonus;
		}
	}

	protected void checkBonus(final SBUser user) {
		if (user != null && user.getBonus() != null
				&& user.getBonus().isStatus()) {
			// A plain thread sleeps for the delay in seconds times 1000, so a delay of 3 waits
			// 3000 ms. It then posts the sticky event, even if the sleep was interrupted.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(user.getBonus().getDelay() * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					eventBus.postSticky(new BonusEvent(user.getBonus()));

				}
			}).start();

		}
	}

	@Override
	protected SBBaseModel<T> onStatusRun() throws Exception {
		try {
			SBBaseModel<T> result = onApiRun();
			if (!result.isOK()) {
				throw new ApiException(result.getError());
			}
			return result;
		} catch (Exception e) {
			// NETWORK and HTTP kinds both become NetworkException. Every other kind becomes
			// UnknownException.
			if (e instanceof RetrofitError) {
				RetrofitError retrofitError = (RetrofitError) e;
				switch (retrofitError.getKind()) {
				case NETWORK:
					throw new NetworkException(e);

				case HTTP:
					throw new NetworkException(e);

				default:
					throw new UnknownException(e);
				}
			}

			// The ApiException thrown inside the try lands in this catch. Rethrowing it here keeps
			// the server's error from being wrapped by the last line.
			if (e instanceof ApiException) {
				throw e;
			}

			throw new UnknownException(e);
		}
	}

	protected abstract SBBaseModel<T> onApiRun() throws Exception;

}
