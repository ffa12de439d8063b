/*
 * Bridges plugin code and SppLinkService, which this class always addresses by an explicit
 * component in the app's own package. Static helpers start and stop that service. Outgoing
 * commands are serialized by their getCommandStream, wrapped in EVServiceCommandData and handed to
 * the inherited mServiceIF as either a normal or a shot send. In the other direction, received
 * payloads are parsed into command objects, and each status code is renumbered and packed into a
 * Bundle whose type value (2 to 5) is also the first argument to
 * mReceiverManager.onReceivedStatus. RemoteException and NullPointerException from the service
 * calls are logged and become false or status 2 instead of propagating.
 */
package com.draratro.songpal.ev.linkservice.client.evplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.EVServiceCommandData;
import com.draratro.songpal.ev.linkservice.SppLinkService;
import com.draratro.songpal.ev.linkservice.client.LinkServiceProtocolClient;
import com.draratro.songpal.ev.linkservice.command.Payload;
import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;
import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;
import com.draratro.songpal.ev.linkservice.util.TLog;

import java.io.ByteArrayOutputStream;

/**
 * Bluetooth SPP Link Serviceとのやり取りを行う
 * プラグイン毎の実装クラス
 * <br>
 */
public class EVPluginBluetoothProtocolClient extends LinkServiceProtocolClient {

    @Override
    @NonNull
    protected ComponentName getTargetServiceComponentName(Context context) {
        // The component is the package name plus the SppLinkService class name, the same pair that
        // doStartService and doStopService build themselves, so all three target one service.
        return new ComponentName(context.getApplicationContext().getPackageName(),
                SppLinkService.class.getName());
    }

    /**
     * Service起動メソッド<br>
     * ログ出力デバグ無し(LogOff)
     *
     * @param context コンテキスト
     */
    public static void doStartService(@NonNull Context context) {
        // TLog.setLog runs before the delegate's first TLog.d. The two-argument overload does not
        // call it, so callers that use that overload directly skip this step.
        TLog.setLog(context);
        doStartService(context, false);
    }

    /**
     * Service起動メソッド<br>
     * ログ出力デバグの有無<br>
     *
     * @param context コンテキスト
     * @param isDebug デバグ有無
     */
    public static void doStartService(@NonNull Context context, boolean isDebug) {
        TLog.d("doStartService");

        Intent ServiceIntent = new Intent();

        ComponentName cn = new ComponentName(context.getApplicationContext().getPackageName(),
                SppLinkService.class.getName());

        ServiceIntent.setComponent(cn);
        // The log-mode extra is added only when isDebug is true; otherwise the intent carries no
        // such extra at all, not an explicit false.
        if (isDebug) {
            ServiceIntent.putExtra("com.draratro.songpal.ev.logmode.key", true);
        }
        context.startService(ServiceIntent);
    }

    /**
     * Service停止メソッド<br>
     * @param context コンテキスト
     */
    public static void doStopService(@NonNull Context context) {
        TLog.d("doStopService");

        Intent SerializeServiceIntent = new Intent();
        ComponentName cn = new ComponentName(context.getApplicationContext().getPackageName(),
                SppLinkService.class.getName());
        SerializeServiceIntent.setComponent(cn);
        // This stops the same component that doStartService started; only the component identifies
        // the service, so the intent carries no extras.
        context.stopService(SerializeServiceIntent);
    }

    /**
     * コマンド送信
     * @param command 送信コマンド
     * @return 送信結果
     */
    @Override
    public boolean doSendCommand(@NonNull EVCommandBase command) {
        TLog.d("doSendCommand");
        // This differs from doSendShotCommand only in which service method the serialized bytes
        // reach; both report failure as false.
        return sendCommand(command);
    }

    /**
     * shot コマンド送信
     * @param command 送信コマンド
     * @return 送信結果
     */
    @Override
    public boolean doSendShotCommand(@NonNull EVCommandBase command) {
        TLog.d("doSendShotCommand");
        return sendShotCommand(command);
    }

    /**
     * コマンド送信
     * @param EVSendcommand 送信コマンド
     * @return 送信結果
     */
    private boolean sendCommand(@NonNull EVCommandBase EVSendcommand) {
        // The result starts as false, so a RemoteException or NullPointerException (for instance
        // from a null mServiceIF or a null stream) yields false.
        boolean bSend = false;
        try {
            ByteArrayOutputStream payloadstream = EVSendcommand.getCommandStream();

            EVServiceCommandData sendData = new EVServiceCommandData();

            // Both the bytes and their count go to writeCommandData; for example, a request from
            // EVCommandConnectGetDeviceInfo arrives here as a 1-element array with length 1.
            sendData.writeCommandData(payloadstream.toByteArray(), payloadstream.size());

            bSend = mServiceIF.sendCommand(sendData);

        } catch (RemoteException e) {
            TLog.w(e);
        }catch (NullPointerException e){
            TLog.w(e);
        }

        return bSend;

    }
    /**
     * shot コマンド送信
     * @param EVSendcommand 送信コマンド
     * @return 送信結果
     */
    private boolean sendShotCommand(@NonNull EVCommandBase EVSendcommand) {
        boolean bSend = false;
        try {
            ByteArrayOutputStream payloadstream = EVSendcommand.getCommandStream();

            EVServiceCommandData sendData = new EVServiceCommandData();

            sendData.writeCommandData(payloadstream.toByteArray(), payloadstream.size());

            // Serialization is the same as in sendCommand; only the service call differs, going to
            // sendShotCommand.
            bSend = mServiceIF.sendShotCommand(sendData);


        } catch (RemoteException e) {
            TLog.w(e);
        }catch (NullPointerException e){
            TLog.w(e);
        }

        return bSend;

    }

    /**
     * Link Serviceから受信コマンドを受信し、ReceiverManagerに送る
     * @param data Link Serviceから受信したByte Array形式の受信コマンド
     */
    @Override
    protected void onReceiveCommand(@NonNull EVServiceCommandData data) {
        TLog.d("onReceiveCommand");

        // Payload turns the raw bytes into a command object, and whatever getCommandData returns
        // is passed straight to mReceiverManager.
        Payload payload = new Payload(data.getPayload());

        EVPluginCommandBase CommandObj = payload.getCommandData();

        mReceiverManager.onReceiveCommand(CommandObj);
    }

    /**
     * Link Serviceから受信した接続ステータスをReceiverManagerに通知する
     * @param status Link Serviceから受信した接続ステータス
     */
    @Override
    protected void onClientConnectStatus(int status) {
        Bundle bStatus = new Bundle();

        // The type value written here, 2, matches the first argument of onReceivedStatus below.
        bStatus.putInt("receive_status_type_key", 2);

        int newStatus = 0;
        // Service codes 3, 4 and 5 become 1, 0 and 2. Any other code falls through with newStatus
        // still 0, so status 9 is reported as 0.
        switch (status) {
            case 3:
                newStatus = 1;
                break;
            case 4:
                newStatus = 0;
                break;
            case 5:
                newStatus = 2;
                break;
            default:
                break;
        }
        bStatus.putInt("receive_status_key", newStatus);
        mReceiverManager.onReceivedStatus(2, bStatus);
    }

    /**
     * Link Serviceから受信した受付ステータスをReceiverManagerに通知する
     * @param status Link Serviceから受信した受付ステータス
     */
    @Override
    protected void onAcceptStatus(int status) {
        Bundle bStatus = new Bundle();

        bStatus.putInt("receive_status_type_key", 3);

        int newStatus = 0;
        // Codes 0, 1 and 2 become 1, 0 and 2, swapping the first two. Unknown codes are reported
        // as 0, the same as code 1.
        switch (status) {
            case 0:
                newStatus = 1;
                break;
            case 1:
                newStatus = 0;
                break;
            case 2:
                newStatus = 2;
                break;
            default:
                break;
        }
        bStatus.putInt("receive_status_key", newStatus);
        mReceiverManager.onReceivedStatus(3, bStatus);
    }

    /**
     * Link Serviceから受信したCasting Deviceとの接続ステータスをReceiverManagerに通知する
     * ステータスの通知/デバイスのMACアドレス情報もReceiverManagerに通知する
     * @param status Link Serviceから受信した接続ステータス
     * @param MacAdd 接続ステータスに該当するMACアドレス情報
     */
    @Override
    protected void onDevConnectStatus(int status, String MacAdd) {
        Bundle bStatus = new Bundle();

        bStatus.putInt("receive_status_type_key", 4);

        // newStatus starts at 2, so only code 6 produces 0; code 7 and every unknown code give 2.
        // The MAC string is stored as received, null included.
        int newStatus = 2;
        switch (status) {
            case 6:
                newStatus = 0;
                break;
            case 7:
                newStatus = 2;
                break;
            default:
                break;
        }
        bStatus.putInt("receive_status_key", newStatus);
        bStatus.putString("receive_status_device_key", MacAdd);
        mReceiverManager.onReceivedStatus(4, bStatus);
    }

    /**
     * Link Serviceから受信したLine out Deviceとの接続ステータスをReceiverManagerに通知する
     * ステータスの通知/デバイスのMACアドレス情報もReceiverManagerに通知する
     * @param status Link Serviceから受信した接続ステータス
     * @param MacAdd 接続ステータスに該当するMACアドレス情報
     */
    @Override
    protected void onLineConnectStatus(int status, String MacAdd) {
        Bundle bStatus = new Bundle();

        bStatus.putInt("receive_status_type_key", 5);

        // The mapping is the same as in onDevConnectStatus (6 gives 0, anything else gives 2);
        // only the type value, 5, differs.
        int newStatus = 2;
        switch (status) {
            case 6:
                newStatus = 0;
                break;
            case 7:
                newStatus = 2;
                break;
            default:
                break;
        }
        bStatus.putInt("receive_status_key", newStatus);
        bStatus.putString("receive_status_device_key", MacAdd);
        mReceiverManager.onReceivedStatus(5, bStatus);
    }

    /**
     * Client接続ステータスの取得メソッド
     * @return Serviceにより取得された現在のステータス接続情報
     */
    @Override
    public int getConnectStatus() {
        // The result defaults to 2, which is returned when mServiceIF is null, when the remote
        // call fails, or when the service reports anything but 0. Only a reported 0 yields 0, and
        // 1 becomes 2.
        int status = 2;

        if (mServiceIF != null) {
            try {
                int ConnectStatus = mServiceIF.getConnectStatus();

                switch (ConnectStatus) {
                    case 0:
                        status = 0;
                        break;

                    case 1:
                        status = 2;
                        break;

                    default:
                        break;
                }
            } catch (RemoteException e) {
                TLog.w(e);
            }catch (NullPointerException e){
                TLog.w(e);
            }
        }
        return status;
    }

    /**
     * Device接続ステータスの取得メソッド
     * @return Serviceにより取得された現在のステータス接続情報
     */
    @Override
    public int getDeviceConnectStatus() {
        // This applies the same rule as getConnectStatus to the device status: 0 stays 0, and
        // every other outcome gives 2.
        int status = 2;

        if (mServiceIF != null) {
            try {
                int ConnectStatus = mServiceIF.getDeviceConnectStatus();

                switch (ConnectStatus) {
                    case 0:
                        status = 0;
                        break;

                    case 1:
                        status = 2;
                        break;

                    default:
                        break;
                }
            } catch (RemoteException e) {
                TLog.w(e);
            }catch (NullPointerException e){
                TLog.w(e);
            }
        }
        return status;
    }
}
