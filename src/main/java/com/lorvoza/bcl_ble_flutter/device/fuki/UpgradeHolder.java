/*
 * Sends upgrade packets over a BLE connection one at a time, re-sending the current one on a
 * 2-second timer until the next send or until a retry cap is reached. Packets are stored by index
 * through putPacket, and their count through setTotalPackets. Each startSend call drops the
 * previous packet, sends the next one and arms the timer, which calls retrySend. When retries run
 * out, a failure record goes to the connection's characteristic listener. destroy stops the timer,
 * clears the packets and makes later startSend calls send nothing.
 */
package com.lorvoza.bcl_ble_flutter.device.fuki;

import android.os.Handler;
import android.util.SparseArray;

import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.ble.request.BleRequest;
import com.lorvoza.bcl_ble_flutter.device.BleConnection;
import com.lorvoza.bcl_ble_flutter.device.CharacteristicListener;
import com.lorvoza.bcl_ble_flutter.model2.LevelRecord;

public class UpgradeHolder {
    private final String tag = "UpgradeHolder";

    private BleConnection connection;
    private CharacteristicListener callback;
    private SparseArray<BleRequest> packetMap = new SparseArray<>();
    private int sentIndex = 0;
    private int totalPackets = 0;
    private boolean destroyed = false;
    private BleRequest currentPacket;
    private byte[] data;
    private int resultCode;


    private int retryCount = 0;
    private int maxRetries = 10;
    /**
     * Created without a Looper argument, so it binds to the constructing thread, which must have a
     * Looper; retries run on that thread.
     */
    private Handler handler = new Handler();

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            retrySend();
        }
    };

    public UpgradeHolder() {

    }

    /**
     * 发送下一个数据包，并移除上一个已发送的包
     *
     * @return 所有包已发送完成时返回 false
     */
    public synchronized boolean startSend(BleConnection connection) {
        // After destroy, the call reports true without sending anything.
        if (destroyed) {

            Logger.debug(tag, "sendNext 已经销毁，不再发送了");
            return true;
        }
        this.connection = connection;
        if (connection != null)
            callback = connection.getGattCallback();

        // This cancels the previous packet's pending retry and resets the count, so the retry cap
        // applies per packet.
        handler.removeCallbacksAndMessages(null);
        retryCount = 0;

        if (sentIndex > 0) {
            removePacket(sentIndex - 1);//移除当前包
        }
        // This point is reached after the last packet is removed; e.g. with 5 packets, the sixth
        // call returns false.
        if (sentIndex == totalPackets) {
            return false;
        }

        Logger.debug(tag, "开始发送升级指令 包序号：" + sentIndex);
        currentPacket = packetMap.get(sentIndex);


        sendPacket(connection, currentPacket);
        // sentIndex now counts packets sent and is one past the packet in flight, which is why
        // retries refer to sentIndex - 1. A null connection still advances the index and arms the
        // timer.
        ++sentIndex;

        handler.postDelayed(retryTask, 2000);
        return true;
    }

    public void setMaxRetries(int max) {
        this.maxRetries = max;
    }

    public int getProgress() {
        // totalPackets must be nonzero; e.g. 3 of 8 sent gives 300 / 8 = 37 by integer division.
        return sentIndex * 100 / totalPackets;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * 重发。
     *
     * @return false，重发次数到上限，不再发送
     */
    public boolean retrySend() {
        handler.removeCallbacksAndMessages(null);
        // With the default cap of 10, a packet is re-sent up to ten times after its first send,
        // one every 2 seconds. The next timer after that reports failure and arms nothing.
        if (retryCount < maxRetries) {
            ++retryCount;
            Logger.debug(tag, "包" + (sentIndex - 1) + "准备重发， 第" + retryCount + "次尝试");

            if (currentPacket != null && connection != null) {
                sendPacket(connection, currentPacket);
            }

            handler.postDelayed(retryTask, 2000);
            return true;

        } else {

            if (callback != null) {
                Logger.debug(tag, "包" + (sentIndex - 1) + "重发 未收到锁具回复，升级失败！");

                LevelRecord record = new LevelRecord();
                record.setStatus("2");
                record.setEnabled(false);
                // maxLevel carries the index of the packet that got no reply.
                record.setMaxLevel(sentIndex - 1);
                callback.onCharacteristicChanged("upgradeContent", record);
            }
        }
        return false;
    }

    public byte[] getData() {
        return data;
    }

    public void setTotalPackets(int totalPackets) {
        this.totalPackets = totalPackets;
    }

    public void setResultCode(int responseCode) {
        this.resultCode = responseCode;
    }

    /**
     * 结束升级
     */
    public synchronized void destroy() {
        Logger.debug(tag, "UpgradeHolder 结束升级过程：" + sentIndex);
        // Removing the timer stops the pending retry before the packets are cleared.
        handler.removeCallbacksAndMessages(null);
        retryCount = 0;
        packetMap.clear();
        destroyed = true;

    }

    public void putPacket(int index, BleRequest request) {
        packetMap.put(index, request);
    }

    public void removePacket(int index) {
        packetMap.remove(index);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private void sendPacket(BleConnection bleConnection, BleRequest packet) {
        if (bleConnection == null)
            return;

        bleConnection.send(packet);
    }
}
