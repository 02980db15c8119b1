/*
 * Exposes Bluetooth lock unlocking to React Native as promise-based methods built on RxJava
 * Singles. Each lock step wraps one OtaApi callback in a Single: scan, connect, enable, send the
 * unlock command, wait for lock data and send an ack. sendToServer posts lock data through
 * Repository and returns the server's reply. bleUnlock chains scan, connect, enable, unlock, the
 * server post and the ack in that order, and each step starts only after the one before it
 * succeeds. unlock resolves its promise once that chain succeeds, then relays later lock data
 * through the server and back to the lock before it disconnects.
 */
package com.velvatec.ble;

import android.widget.Toast;

import com.bikelock.sdk.OtaApi;
import h.i.a.callback.ResultCallback;
import h.i.a.callback.SuccessCallback;
import h.i.a.common.BleEvent;
import h.i.a.common.ErrorCode;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velvatec.ble.api.ApiResult;
import com.velvatec.ble.api.Repository;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class RNZallerexBleSdkModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    /**
     * Sets a process-wide RxJava error handler, which replaces any handler set before it. Emitters
     * here can get a terminal call after their Single has already ended or been disposed. RxJava
     * sends such calls to this handler instead of its default, which hands them to the thread's
     * uncaught exception handler.
     */
    public RNZallerexBleSdkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // errors that can no longer be delivered are ignored
            }
        });
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods through NativeModules under this name, so changing the
        // name breaks existing callers.
        return "RNZallerexBleSdk";
    }

    /**
     * The promise settles on bleUnlock alone: it resolves with "SUCCESS" or rejects with the first
     * error. After a success, the chain goes on without the caller. It waits for lock data, posts
     * the tag to the server, writes the reply to the lock as an ack, and then disconnects.
     */
    @ReactMethod
    public void unlock(final String baseUrl, final String macAddress, final String token, final String command, final Promise promise) {
        // doOnSuccess and doOnError come before the later flatMaps, so a failure in any later step
        // never reaches the promise.
        bleUnlock(baseUrl, macAddress, token, command)
                .doOnSuccess(new Consumer<String>() {
                    @Override
                    public void accept(String extra) throws Exception {
                        promise.resolve(extra);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        promise.reject(throwable);
                    }
                })
                .flatMap(new Function<String, SingleSource<BleEvent>>() {
                    @Override
                    public SingleSource<BleEvent> apply(String extra) {
                        // The next UPLOAD_DATA event from the lock becomes the input for the
                        // server post below.
                        return waitForBleLockData().observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new Consumer<BleEvent>() {
                            @Override
                            public void accept(BleEvent bleEvent) throws Exception {
                            }
                        });
                    }
                })
                .flatMap(new Function<BleEvent, SingleSource<String>>() {
                    @Override
                    public SingleSource<String> apply(BleEvent bleEvent) throws Exception {
                        // Only the event's tag is posted. The data field of the server response
                        // comes back as the ack string.
                        return sendToServer(baseUrl, token, bleEvent.getTag())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess(new Consumer<String>() {
                                    @Override
                                    public void accept(String ack) throws Exception {

                                    }
                                });
                    }
                })
                .flatMap(new Function<String, SingleSource<?>>() {
                    @Override
                    public SingleSource<?> apply(String ack) {
                        return sendAckDataToBle(macAddress, ack)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {

                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    // The Disposable is not kept, so nothing here can cancel the chain, and it
                    // runs until it ends.
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    // Both outcomes call OtaApi.disconnect, including a failure inside bleUnlock
                    // itself, so no path out of this chain skips that call.
                    @Override
                    public void onSuccess(Object s) {
                        OtaApi.disconnect();
                    }

                    @Override
                    public void onError(Throwable e) {
                        OtaApi.disconnect();
                    }
                });
    }

    /**
     * Writes a given ack to the lock outside the unlock chain. The promise resolves with the lock
     * address once the lock reports delivery. It does not scan or connect first.
     */
    @ReactMethod
    public void ackLockInfo(final String macAddress, final String ack, final Promise promise) {
        sendAckDataToBle(macAddress, ack)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(String address) {
                        promise.resolve(address);
                    }

                    @Override
                    public void onError(Throwable e) {
                        promise.reject(e);
                    }
                });
    }

    /**
     * Posts a fixed string to the server, shows the reply in a toast and resolves the promise with
     * it, then waits for lock data from the lock.
     */
    @ReactMethod
    public void testAPI(final String baseUrl, final String token, String extra, final Promise promise) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> singleEmitter) {
                singleEmitter.onSuccess("002BB4C7C901BBC017C093E8C19231425BE8CE7BCDEB51285D23FF2127B11C649F9127DBA8356C87D97D2F");
            }
        }).flatMap(new Function<Object, SingleSource<?>>() {
            @Override
            public SingleSource<?> apply(Object extra) {
                return sendToServer(baseUrl, token, extra.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(new Consumer<String>() {
                            @Override
                            public void accept(String ack) {
                                Toast.makeText(reactContext, ack, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).doOnSuccess(new Consumer<Object>() {
            @Override
            public void accept(Object s) throws Exception {
                promise.resolve(s.toString());
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                promise.reject(throwable);
            }
        }).flatMap(new Function<Object, SingleSource<BleEvent>>() {
            // An error while waiting for lock data is shown as a toast, then passed to the
            // observer's onError below, which rejects the promise.
            @Override
            public SingleSource<BleEvent> apply(Object extra) {
                return waitForBleLockData()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(new Consumer<BleEvent>() {
                            @Override
                            public void accept(BleEvent data) {

                            }
                        }).subscribeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                Toast.makeText(reactContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).subscribe(new SingleObserver<BleEvent>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(BleEvent bleEvent) {
            }

            @Override
            public void onError(Throwable e) {
                promise.reject(e);
            }
        });
    }

    /**
     * Runs the full unlock sequence on each subscription. It emits the literal "SUCCESS" once the
     * lock confirms the ack, or the first error from any step. Connect gets up to 2 attempts of 15
     * s each and enable gets up to 4 attempts of 3 s each, so those two steps alone can take 2×15
     * + 4×3 = 42 s.
     */
    public Single<String> bleUnlock(final String baseUrl, final String macAddress, final String token, final String command) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> singleEmitter) {
                scanDevice(macAddress)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<String, SingleSource<String>>() {
                            @Override
                            public SingleSource<String> apply(String address) {
                                // timeout comes before retry, so an attempt that hangs is cut off
                                // after 15 s. That timeout error, or any connect error, triggers
                                // one more subscription.
                                return connectBle(macAddress).timeout(15L, TimeUnit.SECONDS).retry(1L);
                            }
                        })
                        .flatMap(new Function<String, SingleSource<String>>() {
                            @Override
                            public SingleSource<String> apply(String address) {
                                // A timeout or error here resubscribes up to 3 more times, each
                                // with a new 3 s limit. A command timeout reported by the SDK
                                // already counts as success in EnableListener.
                                return enableBle(macAddress).timeout(3L, TimeUnit.SECONDS).retry(3L);
                            }
                        })
                        .flatMap(new Function<String, SingleSource<BleEvent>>() {
                            @Override
                            public SingleSource<BleEvent> apply(String address) {
                                // Emits the UPLOAD_DATA event the lock sends back after the
                                // command. No timeout applies, so this step lasts until such an
                                // event or an SDK error arrives.
                                return sendBleUnlockData(macAddress, command);
                            }
                        })
                        .flatMap(new Function<BleEvent, SingleSource<String>>() {
                            @Override
                            public SingleSource<String> apply(BleEvent bleData) {
                                // The event's tag is posted with the token, and the result is
                                // moved back to the Android main thread before the lock is written
                                // to again.
                                return sendToServer(baseUrl, token, bleData.getTag())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnSuccess(new Consumer<String>() {
                                            @Override
                                            public void accept(String s) {

                                            }
                                        });
                            }
                        })
                        .flatMap(new Function<String, SingleSource<?>>() {
                            @Override
                            public SingleSource<?> apply(String ack) {
                                return sendAckDataToBle(macAddress, ack)
                                        .subscribeOn(AndroidSchedulers.mainThread());
                            }
                        })
                        .subscribe(new SingleObserver<Object>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }

                            @Override
                            public void onSuccess(Object s) {
                                // The ack step's own value, the lock address, is dropped in favour
                                // of this fixed string.
                                singleEmitter.onSuccess("SUCCESS");
                            }

                            @Override
                            public void onError(Throwable e) {
                                singleEmitter.onError(e);
                            }
                        });

            }
        });
    }

    /**
     * Posts data with the token through Repository on an RxJava scheduler and emits the
     * response's data field as a string.
     */
    public Single<String> sendToServer(final String baseUrl, final String token, final String data) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> singleEmitter) {
                // A new Repository is built on each subscription, so every request uses the
                // baseUrl passed to this call.
                new Repository(baseUrl)
                        .bleAckDataRequest(token, data)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<Response<ApiResult>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(Response<ApiResult> response) {
                                // A non-2xx response fails with code 888888. A 2xx response emits
                                // body().getData().toString(), which is the ack string later
                                // written to the lock.
                                if (response.isSuccessful()) {
                                    singleEmitter.onSuccess(response.body().getData().toString());
                                } else {
                                    singleEmitter.onError(BleUnlockException(888888, "send to server response failed!"));
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                singleEmitter.onError(e);
                            }

                            // If the request completes without any onNext, the Single never emits
                            // a result.
                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });
    }

    private Single<BleEvent> sendBleUnlockData(final String macAddress, final String command) {
        return Single.create(new SendUnlockData(this, macAddress, command));
    }

    /**
     * Waits for the lock to report data. UPLOAD_DATA is emitted; DATA_DELIVERED is skipped so the
     * wait goes on; any other event fails with code 1100001. No finished flag is kept, so an event
     * after the result reaches an emitter that has already ended, and it is dropped or sent to the
     * RxJava error handler.
     */
    private Single<BleEvent> waitForBleLockData() {
        return Single.create(new SingleOnSubscribe<BleEvent>() {
            @Override
            public void subscribe(final SingleEmitter<BleEvent> singleEmitter) {
                OtaApi.waitLockData(new ResultCallback<BleEvent>() {
                    @Override
                    public void onSuccess(BleEvent bleData) {
                        if (bleData == BleEvent.UPLOAD_DATA) {
                            singleEmitter.onSuccess(bleData);
                        } else if (bleData != BleEvent.DATA_DELIVERED) {
                            singleEmitter.onError(BleUnlockException(1100001, "No ble lock response when lock ble!"));
                        }
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        singleEmitter.onError(BleUnlockException(errorCode.getCode(), "No ble lock response when lock ble!"));
                    }
                });
            }
        });
    }

    public Single<String> sendAckDataToBle(String macAddress, String ack) {
        // One SendAckToBle object backs the returned Single, so every subscription to it shares
        // that object's finished flag.
        return Single.create(new SendAckToBle(this, macAddress, ack));
    }

    public Single<String> connectBle(final String macAddress) {
        // One ConnectBle object backs the returned Single, so the retry in bleUnlock resubscribes
        // that same object, and both attempts share its finished flag.
        return Single.create(new ConnectBle(this, macAddress));
    }

    public Single<String> enableBle(final String macAddress) {
        // As with connectBle, the up to four attempts made by retry in bleUnlock all share one
        // EnableBle and its finished flag.
        return Single.create(new EnableBle(this, macAddress));
    }

    public Single<String> scanDevice(final String macAddress) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> singleEmitter) {
                // OtaApi.init runs again on every subscription, before the scan starts.
                OtaApi.init(reactContext, false, null);
                OtaApi.scan(macAddress, 15000, new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        // Emits the MAC address that was searched for, which becomes the value
                        // passed into the connect step.
                        singleEmitter.onSuccess(macAddress);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        singleEmitter.onError(BleUnlockException(errorCode.getCode(), "Scan ble failed!"));
                    }
                });
            }
        });
    }


    /**
     * Packs a numeric code and a message into the text of an IOException. For example, code 80001
     * with "Ble service init error!" gives "Error code is errorCode: 80001 Error Message: Ble
     * service init error!". The code exists only inside the message, so a caller has to parse the
     * string to get it back.
     */
    public Exception BleUnlockException(int errorCode, String errorMsg) {
        return new IOException("Error code is errorCode: " + errorCode + " Error Message: " + errorMsg);
    }
}
