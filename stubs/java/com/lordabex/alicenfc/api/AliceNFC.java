// Stand-in for the outside NFC module (com.lordabex.alicenfc), which OnboardingController.runNfcScan loads by
// reflection: it opens the module's reader screen (AliceNFCReaderActivity, the stand-in for the chip reader) for
// a result under the code that the caller hands in, so that the result comes back to the caller's
// onActivityResult with the "documentNFCCommandResult" Outcome.
package com.lordabex.alicenfc.api;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lordabex.onboarding.network.OnboardingClient;

public class AliceNFC {
    public void run(AppCompatActivity activity, String documentId, boolean debugMode, int requestCode, OnboardingClient client) {
        Intent intent = new Intent(activity, AliceNFCReaderActivity.class);
        intent.putExtra("documentId", documentId);
        intent.putExtra("debugMode", debugMode);
        activity.startActivityForResult(intent, requestCode);
    }
}
