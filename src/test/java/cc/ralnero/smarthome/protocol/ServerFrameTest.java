package cc.ralnero.smarthome.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.protocol.withserver.SerPtlMsg;

/** The cloud relay frames (protocol/withserver): built by the app, parsed back, refused when malformed. */
@RunWith(RobolectricTestRunner.class)
public class ServerFrameTest {

    @Test
    public void aLoginFrameParsesBackAndCarriesTheUserName() {
        int[] f = SerPtlMsg.REG.createLogin(new LoginInfo("alice", "secret")).toArray();
        assertEquals(107, f[0]);
        assertEquals(109, f[f.length - 1]);
        assertArrayEquals(f, SerPtlMsg.parse(f, 0).toArray());
        int[] data = SerPtlMsg.parse(f, 0).getOpData();
        assertEquals("alice", new String(new byte[]{(byte) data[0], (byte) data[1], (byte) data[2], (byte) data[3], (byte) data[4]}));
        assertEquals(0, data[5]);
    }

    @Test
    public void aGatewayFrameIsWrappedWhole() throws Exception {
        CliPtlMsg frame = CliPtlMsg.createStateGatewayId();
        int[] inner = frame.toArray();
        int[] data = SerPtlMsg.parse(SerPtlMsg.Pack.createMsg(frame).toArray(), 0).getOpData();
        assertArrayEquals(inner, Arrays.copyOf(data, inner.length));
    }

    @Test
    public void malformedFramesAreRefused() {
        int[] good = SerPtlMsg.REG.createLogin(new LoginInfo("alice", "secret")).toArray();
        int[] badHead = good.clone();
        badHead[0] = 0;
        int[] badTail = good.clone();
        badTail[badTail.length - 1] = 0;
        int[] badVersion = good.clone();
        badVersion[2] = 2;
        for (int[] f : new int[][]{badHead, badTail, badVersion, Arrays.copyOf(good, good.length - 1), Arrays.copyOf(good, 10)}) {
            assertNull(SerPtlMsg.parse(f, 0));
        }
    }
}
