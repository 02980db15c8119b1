// Stand-in for the NFC module's reader screen (a device: the document's chip read through the phone's NFC).
// Without an NFC adapter it answers Outcome.Error(deviceDoesNotSupportNFC); with one it waits for the chip's
// tag (NfcAdapter.EXTRA_TAG in a new intent) and answers Outcome.Completed; back answers Outcome.Cancelled.
// The Outcome goes in the "documentNFCCommandResult" extra, an error's text in "extra".
package com.lordabex.alicenfc.api;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.lordabex.onboarding.document.ErrorKind;
import com.lordabex.onboarding.document.Outcome;

public class AliceNFCReaderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NfcAdapter.getDefaultAdapter(this) == null) {
            answer(new Outcome.Error(ErrorKind.deviceDoesNotSupportNFC), "This device does not support NFC");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
            answer(new Outcome.Completed(), null);
        }
    }

    @Override
    public void onBackPressed() {
        answer(new Outcome.Cancelled(), null);
    }

    private void answer(Outcome outcome, String error) {
        Intent data = new Intent();
        data.putExtra("documentNFCCommandResult", outcome);
        if (error != null) {
            data.putExtra("extra", error);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
