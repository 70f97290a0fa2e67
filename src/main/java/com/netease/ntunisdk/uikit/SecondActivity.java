/*
 * Manual test screen for SdkUiKit: twelve buttons each run one scripted sequence that sends
 * TestData constants to SdkUiKit.extendFunc, either once or as a chain of delayed steps. Each
 * sequence creates its own SdkUiKit on this activity. Later steps are posted through a Handler on
 * the main looper, so they run in order on the UI thread, each delay measured from the step before
 * it. The sequences cover permission requests, progress dialogs in icon, text and full-asset
 * styles (bind, update, text changes, error then retry or exit, dismiss) and tip dialogs for the
 * wifi, mobile and failure cases.
 */
package com.netease.ntunisdk.uikit;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.ntunisdk.SdkUiKit;
import com.netease.yyslscn.R;

public class SecondActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain all twelve button ids looked up below; a missing id gives a null
        // Button, and the setOnClickListener call on it throws.
        setContentView(R.layout.activity_second);
        Button btn = findViewById(R.id.btn);
        Button btn2 = findViewById(R.id.btn2);
        Button btn3 = findViewById(R.id.btn3);
        Button btn4 = findViewById(R.id.btn4);
        Button btn5 = findViewById(R.id.btn5);
        Button btn6 = findViewById(R.id.btn6);
        Button btn7 = findViewById(R.id.btn7);
        Button btn8 = findViewById(R.id.btn8);
        Button btn9 = findViewById(R.id.btn9);
        Button btn10 = findViewById(R.id.btn10);
        Button btn11 = findViewById(R.id.btn11);
        Button btn12 = findViewById(R.id.btn12);

        // Each listener only forwards to one test method; btn2 and btn8 both start the same
        // full-asset describe-change sequence.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testPermission();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testChangeDescribeFullProgressDialog();
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn3 only binds the full-asset progress dialog, with no later steps.
                TestBindFullProgressDialogAssetData();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testUpdateFullProgressDialog();
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testDismissFullProgressDialog();
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testExceptionFullProgressDialogThenRetry();
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testExceptionFullProgressDialogThenExit();
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testChangeDescribeFullProgressDialog();
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testBindTipDialogDataWifi();
            }
        });
        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testBindTipDialogDataMobile();
            }
        });
        btn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testBindTipDialogDataFail();
            }
        });
        btn12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testDismissTipDialog();
            }
        });

    }

    private void testPermission() {
        // A fresh SdkUiKit is built on each click, and nothing is kept between clicks.
        SdkUiKit uiKit = new SdkUiKit(this);

        // This test is a single extendFunc call with no follow-up steps.
        uiKit.extendFunc(TestData.TestPermission);
    }

    private void testBindIconProgressDialogData() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindIconProgressDialogData);
    }

    private void testBindTextProgressDialogData() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindTextProgressDialogData);
    }

    private void TestBindFullProgressDialogAssetData() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindFullProgressDialogAssetData);
    }

    private void testBindTipDialogDataWifi() {
        SdkUiKit uiKit = new SdkUiKit(this);

        // The three tip-dialog tests differ only in the TestData constant they send: wifi, mobile
        // or failure update.
        uiKit.extendFunc(TestData.TestBindTipDialogUpdateWifi);
    }

    private void testBindTipDialogDataMobile() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindTipDialogUpdateMobile);
    }

    private void testBindTipDialogDataFail() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindTipDialogUpdateFail);
    }

    /**
     * Binds the wifi tip dialog first so there is something to dismiss, then sends the dismiss
     * constant 2000 ms later.
     */
    private void testDismissTipDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindTipDialogUpdateWifi);

        // The no-argument Handler uses the current thread's looper. Because this runs from a click
        // listener, that is the main looper, so the delayed runnables run on the UI thread.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // uiKit is captured by the runnable, so the dismiss goes through the same SdkUiKit
                // instance that bound the dialog.
                uiKit.extendFunc(TestData.TestDismissTipDialog);
            }
        }, 2000);

    }


    /**
     * Binds the icon progress dialog and sends one update 4000 ms after the bind.
     */
    private void testUpdateIconProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindIconProgressDialogData);

        // The Handler is created after the bind call returns, so the 4000 ms delay counts from
        // that point.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);
            }
        }, 4000);
    }

    /**
     * Same timing as the icon variant: bind now, update at 4000 ms.
     */
    private void testUpdateTextProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindTextProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);
            }
        }, 4000);
    }

    /**
     * Run by btn4: full-asset bind, then the update constant 4000 ms later.
     */
    private void testUpdateFullProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);

        uiKit.extendFunc(TestData.TestBindFullProgressDialogAssetData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);
            }
        }, 4000);
    }

    /**
     * Two chained delays of 1000 ms each give bind at 0 ms, update at 1000 ms and dismiss at 2000
     * ms, because the inner delay starts only when the outer runnable runs.
     */
    private void testDismissIconProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindIconProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scheduling the dismiss from inside this runnable is what makes its 1000 ms count
                // from the update rather than from the bind.
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                // The same handler is reused for the nested post; it is an effectively final
                // local, which the anonymous class may capture.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestDismissProgressDialog);
                    }
                }, 1000);
            }
        }, 1000);

    }

    /**
     * Same 0, 1000 and 2000 ms bind, update and dismiss chain as the icon variant, starting from
     * the text constant.
     */
    private void testDismissTextProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindTextProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestDismissProgressDialog);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * Run by btn5; the chain matches the icon and text variants but starts from the full-asset
     * constant.
     */
    private void testDismissFullProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindFullProgressDialogAssetData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestDismissProgressDialog);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * Four steps: bind at 0 ms, update at 1000 ms, the error-then-retry constant at 2000 ms, and
     * TestUpdateProgressDialogSecondTimes at 3500 ms.
     */
    private void testExceptionIconProgressDialogThenRetry() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindIconProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The post-retry update is scheduled only after the error constant has
                        // been sent, so its 1500 ms counts from the error step.
                        uiKit.extendFunc(TestData.TestExceptionProgressDialogThenRetry);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uiKit.extendFunc(TestData.TestUpdateProgressDialogSecondTimes);
                            }
                        }, 1500);
                    }
                }, 1000);
            }
        }, 1000);

    }

    /**
     * Bind at 0 ms, update at 1000 ms, then the error-then-exit constant at 2000 ms; nothing
     * follows the exit step.
     */
    private void testExceptionIconProgressDialogThenExit() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindIconProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestExceptionProgressDialogThenExit);
                    }
                }, 1000);
            }
        }, 1000);

    }

    /**
     * Text-style copy of the icon retry chain, with steps at the same 0, 1000, 2000 and 3500 ms.
     */
    private void testExceptionTextProgressDialogThenRetry() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindTextProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestExceptionProgressDialogThenRetry);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uiKit.extendFunc(TestData.TestUpdateProgressDialogSecondTimes);
                            }
                        }, 1500);
                    }
                }, 1000);
            }
        }, 1000);

    }

    /**
     * Text-style copy of the icon exit chain, with steps at 0, 1000 and 2000 ms.
     */
    private void testExceptionTextProgressDialogThenExit() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindTextProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestExceptionProgressDialogThenExit);
                    }
                }, 1000);
            }
        }, 1000);

    }

    /**
     * Run by btn6. Unlike the icon and text retry chains, the final step waits 2000 ms instead of
     * 1500 and sends TestUpdateProgressDialogTwo rather than TestUpdateProgressDialogSecondTimes,
     * so it lands at 4000 ms.
     */
    private void testExceptionFullProgressDialogThenRetry() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindFullProgressDialogAssetData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestExceptionProgressDialogThenRetry);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uiKit.extendFunc(TestData.TestUpdateProgressDialogTwo);
                            }
                        }, 2000);
                    }
                }, 1000);
            }
        }, 1000);

    }

    /**
     * Run by btn7: bind, update and error-then-exit at 0, 1000 and 2000 ms.
     */
    private void testExceptionFullProgressDialogThenExit() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindFullProgressDialogAssetData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestExceptionProgressDialogThenExit);
                    }
                }, 1000);
            }
        }, 1000);

    }

    /**
     * After the bind and one update, TestChangeIcon is sent at 2000 ms through the same uiKit.
     */
    private void testChangeIcon() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindIconProgressDialogData);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestChangeIcon);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * Only the title constant is sent at the 2000 ms step.
     */
    private void testChangeTitleIconProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindIconProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestChangeTitle);
                    }
                }, 1000);
            }
        }, 1000);

    }

    private void testChangeContentIconProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindIconProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Title and content constants are sent back to back in one runnable, so
                        // they reach extendFunc in that order with no delay between them.
                        uiKit.extendFunc(TestData.TestChangeTitle);

                        uiKit.extendFunc(TestData.TestChangeContent);
                    }
                }, 1000);
            }
        }, 1000);

    }

    /**
     * Text-style counterpart of the icon title change: bind, update at 1000 ms, title at 2000 ms.
     */
    private void testChangeTitleTextProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindTextProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestChangeTitle);
                    }
                }, 1000);
            }
        }, 1000);
    }

    private void testChangeContentTextProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindTextProgressDialogData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Title then content at the 2000 ms step, as in the icon variant.
                        uiKit.extendFunc(TestData.TestChangeTitle);

                        uiKit.extendFunc(TestData.TestChangeContent);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * Run by both btn2 and btn8: full-asset bind, update at 1000 ms, then TestChangeDescribe at
     * 2000 ms.
     */
    private void testChangeDescribeFullProgressDialog() {
        SdkUiKit uiKit = new SdkUiKit(this);
        uiKit.extendFunc(TestData.TestBindFullProgressDialogAssetData);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uiKit.extendFunc(TestData.TestUpdateProgressDialog);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiKit.extendFunc(TestData.TestChangeDescribe);
                    }
                }, 1000);
            }
        }, 1000);
    }

}
