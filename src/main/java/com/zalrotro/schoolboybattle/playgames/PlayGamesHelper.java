/*
 * Wraps a GoogleApiClient for Play Games sign-in and one leaderboard on behalf of a fight
 * activity. The owning activity must forward onStart, onStop and onActivityResult. Connection
 * failures go to BaseGameUtils under RC_SIGN_IN, and a RESULT_OK returned under that code triggers
 * a reconnect. Score submission and the leaderboard screen act only while connected.
 */
package com.zalrotro.schoolboybattle.playgames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.ui.BaseFightActivity;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class PlayGamesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code given to the failure resolution and matched again in onActivityResult. Changing
	 * it in one place breaks the sign-in round trip.
	 */
	private static final int RC_SIGN_IN = 9001;
	private final BaseFightActivity mActivity;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Read once from resources, then shared by score submission and the leaderboard intent.
	 */
	private final String leaderboardId;
	private static final int RC_UNUSED = 5001;
	private static final int RC_RESOLVE = 5000;

	public PlayGamesHelper(BaseFightActivity activity) {
		leaderboardId = activity.getString(R.string.leaderboard_leader_board);
		mActivity = activity;
		// Adds both the Plus and Games APIs with their scopes. The client is built but not
		// connected here.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
	}

	public void signIn() {
		if (!isSignedIn()) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Auto-connects only for a HeroFightActivity whose isRegister and existHero both return true.
	 * Other activities connect only through signIn or showLeaderBoard.
	 */
	public void onStart() {
		if (!isSignedIn() && mActivity instanceof HeroFightActivity
				&& mActivity.isRegister() && mActivity.existHero()) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	public void updateLeaderboardScore(long score) {
		if (isSignedIn()) {
			// Fire-and-forget: no result callback is registered. A score passed while disconnected
			// is dropped.
			Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId, score);
		}
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void showLeaderBoard() {
		if (isSignedIn()) {
			mActivity.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
							leaderboardId), RC_UNUSED);
		} else {
			// Only starts a connection. The board does not appear once it completes, since
			// onConnected is empty.
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// BaseGameUtils may start a resolution whose result comes back through onActivityResult
		// under RC_SIGN_IN.
		BaseGameUtils.resolveConnectionFailure(mActivity, mGoogleApiClient,
				connectionResult, RC_SIGN_IN,
				mActivity.getString(R.string.sign_in_failed));
	}

	public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
		// Results from the leaderboard screen arrive under RC_UNUSED and fall through untouched.
		if (requestCode == RC_SIGN_IN) {
			if (responseCode == Activity.RESULT_OK) {
				mGoogleApiClient.connect();
			} else if (responseCode == Activity.RESULT_CANCELED) {
				// sign-in cancelled by the user: nothing to show
			} else {
				BaseGameUtils.showActivityResultError(mActivity, requestCode,
						responseCode, R.string.signin_other_error);
			}
		}
	}

}
