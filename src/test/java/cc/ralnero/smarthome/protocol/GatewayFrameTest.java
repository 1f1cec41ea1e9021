package cc.ralnero.smarthome.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.util.SparseArray;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDimmableState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;

/** The gateway frames (protocol/withgateway): built by the app's own factories, parsed back, refused when malformed. */
@RunWith(RobolectricTestRunner.class)
public class GatewayFrameTest {

    private static int checksum(int[] f) {
        int sum = 0;
        for (int i = 1; i <= f.length - 3; i++) {
            sum += f[i];
        }
        return sum % 256;
    }

    @Test
    public void aControlFrameCarriesItsHeaderLengthChecksumAndParsesBack() throws Exception {
        int[] f = CliPtlMsg.createCtlDevice(CliPtlDevType.LIGHT, 3, 2, CliPtlAction.ON).toArray();
        assertEquals(0x5B, f[0]);
        assertEquals(0x01, f[1]);
        assertEquals(0x65, f[2]);
        assertEquals(f.length, f[3]);
        assertEquals(0x02, f[6]);
        assertEquals(0x01, f[7]);
        assertEquals(3, f[10]);
        assertEquals(2, f[11]);
        assertEquals(checksum(f), f[f.length - 2]);
        assertEquals(0x5D, f[f.length - 1]);
        assertArrayEquals(f, CliPtlMsg.parse(f).toArray());
    }

    @Test
    public void malformedFramesAreRefused() throws Exception {
        int[] good = CliPtlMsg.createStateGatewayId().toArray();
        int[] badSum = good.clone();
        badSum[badSum.length - 2] ^= 1;
        int[] badTail = good.clone();
        badTail[badTail.length - 1] = 0;
        int[] badVersion = good.clone();
        badVersion[1] = 2;
        int[] badType = good.clone();
        badType[2] = 0x10;
        int[] truncated = java.util.Arrays.copyOf(good, good.length - 1);
        for (int[] f : new int[][]{badSum, badTail, badVersion, badType, truncated}) {
            assertNull(CliPtlMsg.parse(f));
        }
        assertNotNull(CliPtlMsg.parse(good));
    }

    @Test
    public void aReplyMatchesItsRequestByHeaderAndReqIdZeroIsABroadcast() throws Exception {
        CliPtlMsg request = CliPtlMsg.createStateGatewayId();
        int[] q = request.toArray();
        int[] r = {0x5B, q[1], q[2], 19, q[4], q[5], q[6], q[7], 0, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0, 0x5D};
        r[r.length - 2] = checksum(r);
        CliPtlMsg reply = CliPtlMsg.parse(r);
        assertTrue(request.match(reply));
        assertFalse(reply.isBroadcast());
        assertEquals("0011223344556677", reply.getGatewayId());

        int[] other = r.clone();
        other[5] = (q[5] % 255) + 1;
        other[other.length - 2] = checksum(other);
        assertFalse(request.match(CliPtlMsg.parse(other)));

        int[] pushed = r.clone();
        pushed[4] = 0;
        pushed[pushed.length - 2] = checksum(pushed);
        assertTrue(CliPtlMsg.parse(pushed).isBroadcast());
    }

    @Test
    public void aDeviceListWithoutPaddingKeepsTheLastRoomsDimmableLights() throws Exception {
        // lights: room 3 has devices 1 and 2, device 2 dimmable; the dimmable bitmap is the last data byte
        int[] r = {0x5B, 0x01, 0x66, 16, 1, 1, 0xFF, 0x49, 0x01, 0x02, 1, 3, 0x03, 0x02, 0, 0x5D};
        r[r.length - 2] = checksum(r);
        SparseArray<SparseArray<CliPtlDimmableState>> rooms = new SparseArray<>();
        assertEquals(CliPtlDevType.LIGHT, CliPtlMsg.parse(r).getDeviceList(rooms));
        assertEquals(CliPtlDimmableState.DISABLED, rooms.get(3).get(1));
        assertEquals(CliPtlDimmableState.ENABLED, rooms.get(3).get(2));
    }
}
