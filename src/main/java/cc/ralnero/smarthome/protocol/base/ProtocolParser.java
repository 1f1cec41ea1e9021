/*
 * Reads one message from a byte stream: it skips ahead to a head byte, then hands the rest of the
 * stream to the server or gateway message parser. A message with an undefined code is dropped, and
 * scanning starts again from wherever that parser stopped reading. The call returns only when a
 * message parses or the stream fails.
 */
package cc.ralnero.smarthome.protocol.base;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;
import cc.ralnero.smarthome.protocol.withserver.SerPtlMsg;
import cc.ralnero.smarthome.protocol.withserver.SerPtlUndefinedCodeException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ProtocolParser {
	public static ProtocolImpl parseFrom(InputStream inputSteam) throws IOException {
		ProtocolImpl protocolImpl = null;
		int flag;
		while (true) {
			try {
				/* skip bytes until a server ('k') or gateway ('[') message head */
				while ((flag = inputSteam.read()) != 'k' && flag != '[') {
					// Reaching the end of the stream while scanning ends the call with
					// EOFException, not a null result.
					if (flag == -1) {
						throw new EOFException();
					}
				}
				
				if (flag == 'k') {
					// The head byte has already been consumed here, so the sub-parser starts at
					// the byte after it.
					protocolImpl = SerPtlMsg.parseFromForOneTime(inputSteam, true);
					break;
				} else {
					protocolImpl = CliPtlMsg.parseFromForOneTime(inputSteam, true);
					break;
				}
			} catch (CliPtlUndefinedCodeException e) {
				continue;
			} catch (SerPtlUndefinedCodeException e) {
				continue;
			}
		}
		
		return protocolImpl;
	}
}
