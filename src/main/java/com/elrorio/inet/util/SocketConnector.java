/*
 * Opens sockets to an address or host name with a connect timeout, optionally with a second
 * address and port and with send and receive buffer sizes. Each public entry point reads one
 * system property, whose key is lookup[2], and passes it to isProxyEnabled. On a match the connect
 * runs on a ConnectAttempt thread that connectWithWorker waits on through a TimeoutWatcher;
 * otherwise connectReflective connects on the calling thread. Host-name variants resolve the name
 * first and then delegate. Every literal string comes from lookup, which decodeStrings fills
 * during class initialization, before any method can run.
 */
package com.elrorio.inet.util;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.Socket;

public class SocketConnector {

    /**
     * Fourteen strings: 0 and 1 frame the timeout message, 2 is the property key, 3 to 8 are the
     * class and method names used by reflection, 9 is the null-socket message, and 10 to 13 are
     * the prefixes tested by isProxyEnabled.
     */
    private static final String[] lookup = decodeStrings();

    /**
     * Only static methods are offered, so no instances are made.
     */
    private SocketConnector() {
    }

    /**
     * The property is read with a default of "" so isProxyEnabled never receives null; buffer
     * sizes of 0 reach connectReflective, which leaves the socket's defaults in place.
     */
    public static Socket connectVia(InetAddress targetAddr, int targetPort, InetAddress viaAddr, int viaPort, long timeout) throws IOException {
        Socket socket = null;
        boolean proxyEnabled = isProxyEnabled(System.getProperties().getProperty(lookup[2], ""));
        if (proxyEnabled) {
            ConnectAttempt connectAttempt = new ConnectAttempt(targetAddr, targetPort, viaAddr, viaPort, timeout);
            socket = connectWithWorker(timeout, connectAttempt);
        } else {
            socket = connectReflective(targetAddr, targetPort, timeout, 0, 0, viaAddr, viaPort);
        }
        return socket;
    }

    /**
     * When Config.mode is 0, returns true if proxyMode starts with lookup[13], lookup[12],
     * lookup[10] or lookup[11], tested in that order and stopping at the first match, and false if
     * none matches. When the mode is nonzero, only the lookup[13] test decides the result.
     */
    private static boolean isProxyEnabled(String proxyMode) {
        int mode = Config.mode;
        boolean proxyEnabled = false;
        boolean matched = proxyMode.startsWith(lookup[13]);
        boolean lastMatched;
        if (mode == 0) {
            if (!matched) {
                matched = proxyMode.startsWith(lookup[12]);
                if (mode == 0) {
                    if (!matched) {
                        matched = proxyMode.startsWith(lookup[10]);
                        if (mode == 0) {
                            if (!matched) {
                                lastMatched = proxyMode.startsWith(lookup[11]);
                                if (mode != 0) {
                                    return lastMatched;
                                }
                                if (!lastMatched) {
                                    // proxyEnabled still holds its initial false here, so no
                                    // prefix matched.
                                    return proxyEnabled;
                                }
                            }
                            matched = true;
                        }
                    } else {
                        matched = true;
                    }
                }
            } else {
                matched = true;
            }
        }
        proxyEnabled = matched;
        return proxyEnabled;
    }

    /**
     * Same routing as connectVia, but the two buffer sizes travel with either path.
     */
    public static Socket connectWithBufferSizes(InetAddress targetAddr, int targetPort, InetAddress viaAddr, int viaPort, long timeout, int sendBufSize, int recvBufSize) throws IOException {
        Socket socket = null;
        boolean proxyEnabled = isProxyEnabled(System.getProperties().getProperty(lookup[2], ""));
        if (proxyEnabled) {
            ConnectAttempt connectAttempt = new ConnectAttempt(targetAddr, targetPort, viaAddr, viaPort, timeout, sendBufSize, recvBufSize);
            socket = connectWithWorker(timeout, connectAttempt);
        } else {
            socket = connectReflective(targetAddr, targetPort, timeout, sendBufSize, recvBufSize, viaAddr, viaPort);
        }
        return socket;
    }

    /**
     * Passes null and 0 for the second address, so connectReflective skips its extra socket call
     * before connecting.
     */
    public static Socket connect(InetAddress address, int port, long timeout) throws IOException {
        Socket socket = null;
        boolean proxyEnabled = isProxyEnabled(System.getProperties().getProperty(lookup[2], ""));
        if (proxyEnabled) {
            ConnectAttempt connectAttempt = new ConnectAttempt(address, port, timeout);
            socket = connectWithWorker(timeout, connectAttempt);
        } else {
            socket = connectReflective(address, port, timeout, 0, 0, null, 0);
        }
        return socket;
    }

    // runs the attempt on its own thread and waits until the watcher reports the timeout
    private static Socket connectWithWorker(long timeout, ConnectAttempt connectAttempt) throws IOException {
        // The watcher is attached to the attempt before either thread is started.
        int mode = Config.mode;
        Socket connectedSocket = null;
        TimeoutWatcher watcher = new TimeoutWatcher(false, timeout);
        ConnectAttempt.attachWatcher(connectAttempt, watcher);
        connectAttempt.start();
        watcher.start();
        // The empty loop is the only wait, so the attempt's state is read only after isExpired has
        // become true.
        while (!watcher.isExpired()) {
        }
        // Three outcomes: success returns the attempt's socket, failure rethrows the attempt's
        // stored IOException, and neither gives an InterruptedIOException. When Config.mode is
        // nonzero, the isSucceeded value is reused as the failure test below.
        boolean succeeded = connectAttempt.isSucceeded();
        if (mode == 0) {
            if (succeeded) {
                connectedSocket = connectAttempt.getSocket();
                return connectedSocket;
            }
            succeeded = connectAttempt.isFailed();
        }
        if (succeeded) {
            IOException error = connectAttempt.getError();
            // The attempt is switched off before the exception leaves, on both failure branches.
            connectAttempt.setActive(false);
            throw error;
        }
        connectAttempt.setActive(false);
        // The message is lookup[1], then the timeout in decimal, then lookup[0]; for a timeout of
        // 5000 the middle part is "5000".
        throw new InterruptedIOException(lookup[1] + timeout + lookup[0]);
    }

    /**
     * Same as connect but with buffer sizes; the direct path applies only positive sizes.
     */
    public static Socket connectBuffered(InetAddress address, int port, long timeout, int sendBufSize, int recvBufSize) throws IOException {
        Socket socket = null;
        boolean proxyEnabled = isProxyEnabled(System.getProperties().getProperty(lookup[2], ""));
        if (proxyEnabled) {
            ConnectAttempt connectAttempt = new ConnectAttempt(address, port, timeout, sendBufSize, recvBufSize);
            socket = connectWithWorker(timeout, connectAttempt);
        } else {
            socket = connectReflective(address, port, timeout, sendBufSize, recvBufSize, null, 0);
        }
        return socket;
    }

    /**
     * Unlike the other entry points, this one also has a path that does not use the watcher
     * thread.
     */
    public static Socket connectThroughProxy(String inetName, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) throws IOException {
        Socket socket = null;
        String proxyMode = System.getProperties().getProperty(lookup[2], "");
        if (Config.mode == 0) {
            if (isProxyEnabled(proxyMode)) {
                ConnectAttempt connectAttempt;
                try {
                    // If resolution throws, the String-taking ConnectAttempt constructor is used
                    // instead, so the attempt receives the unresolved name.
                    InetAddress address = InetAddress.getByName(inetName);
                    connectAttempt = new ConnectAttempt(address, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                } catch (Exception e) {
                    connectAttempt = new ConnectAttempt(inetName, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                socket = connectWithWorker(timeout, connectAttempt);
                return socket;
            }
            // When Config.mode is 0, this makes the next line resolve the target name. For any
            // other mode, proxyMode still holds the property value, and that value is resolved
            // instead.
            proxyMode = inetName;
        }
        // This lookup is outside the try, so a resolution failure leaves as the original exception
        // rather than being rewrapped.
        InetAddress address = InetAddress.getByName(proxyMode);
        ConnectAttempt connectAttempt = new ConnectAttempt(address, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
        try {
            // The attempt's connect runs on the calling thread with no watcher.
            socket = connectAttempt.connect();
            if (socket == null) {
                throw new Exception(lookup[9]);
            }
        } catch (Exception e) {
            // Every failure, including the null-socket case, becomes a plain IOException that
            // keeps only the message and drops the original type and cause.
            throw new IOException(e.getMessage());
        }
        return socket;
    }

    public static Socket connectByHost(String hostname, int port, long timeout) throws IOException {
        // Name resolution happens before the timeout applies and is not bounded by it.
        InetAddress address = InetAddress.getByName(hostname);
        Socket socket = connect(address, port, timeout);
        return socket;
    }

    public static Socket connectByHostBuffered(String hostname, int port, long timeout, int sendBufSize, int recvBufSize) throws IOException {
        // Resolves first, then follows connectBuffered's routing.
        InetAddress address = InetAddress.getByName(hostname);
        Socket socket = connectBuffered(address, port, timeout, sendBufSize, recvBufSize);
        return socket;
    }

    // builds and connects the socket through reflection on the calling thread
    private static Socket connectReflective(InetAddress address, int port, long timeout, int sendBufSize, int recvBufSize, InetAddress proxyAddr, int proxyPort) throws IOException {
        // Loads the socket class and a second class by the names in lookup, creates an unconnected
        // socket through its no-argument constructor, and finds lookup[3]'s constructor taking a
        // lookup[7] value and an int. It then invokes the lookup[8] method with an address object
        // and the timeout narrowed to int.
        int mode = Config.mode;
        Socket socket = null;
        try {
            Class<?> socketClass = Class.forName(lookup[5]);
            socket = (Socket) socketClass.newInstance();
            Class<?> inetAddrClass = Class.forName(lookup[4]);
            Class<?>[] addrIntTypes = {inetAddrClass, Integer.TYPE};
            Class<?>[] ctorTypes = new Class[2];
            ctorTypes[0] = Class.forName(lookup[7]);
            ctorTypes[1] = Integer.TYPE;
            Constructor<?> inetCtor = Class.forName(lookup[3]).getConstructor(ctorTypes);
            Object[] ctorArgs = new Object[2];
            // Starts as the second address. When Config.mode is 0, it is replaced by the target's
            // object before the connect call uses it.
            Object inetAddrInstance = proxyAddr;

            if (mode == 0) {
                // The lookup[6] call is made only when a second address was given; connect and
                // connectBuffered pass null here.
                if (inetAddrInstance != null) {
                    ctorArgs[0] = proxyAddr;
                    ctorArgs[1] = new Integer(proxyPort);
                    Object inetAddrInstance2 = inetCtor.newInstance(ctorArgs);
                    socketClass.getMethod(lookup[6], new Class[] {inetAddrClass}).invoke(socket, new Object[] {inetAddrInstance2});
                }
                ctorArgs[0] = address;
                ctorArgs[1] = new Integer(port);
                inetAddrInstance = inetCtor.newInstance(ctorArgs);
            }

            Object inetAddrInstance2 = inetAddrInstance;
            socketClass.getMethod(lookup[8], addrIntTypes).invoke(socket, new Object[] {inetAddrInstance2, new Integer((int) timeout)});

            // Each size is applied only when positive, so 0 keeps the default. For example,
            // sendBufSize 0 and recvBufSize 65536 set only the receive buffer.
            int bufSize = sendBufSize;
            if (mode == 0) {
                if (bufSize > 0) {
                    socket.setSendBufferSize(sendBufSize);
                }
                bufSize = recvBufSize;
            }

            if (bufSize > 0) {
                socket.setReceiveBufferSize(recvBufSize);
            }
        } catch (InvocationTargetException e) {
            IOException ioex = IoUtils.asIOException(e.getTargetException());
            throw ioex;
        } catch (Exception e) {
            IOException ioex = IoUtils.asIOException(e);
            throw ioex;
        }
        return socket;
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String[] decodeStrings() {
        // Runs a small state machine: phase starts at -1, so the default case stores entry 0. Each
        // later case stores the current entry and advances index and phase by one, until case 12
        // stores entry 13 and returns, filling all fourteen slots in order.
        String[] decoded = new String[14];
        int index = 0;
        String current = "".intern();
        int phase = -1;
        while (true) {
            int type = phase;
            char[] chars = current.toCharArray();
            // The mask depends only on position modulo 5; for example, the characters at i = 2 and
            // i = 7 use the same value. Applying XOR again would restore the input.
            for (int i = 0; chars.length > i; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            // Interning makes equal decoded strings share one instance.
            current = new String(chars).intern();
            switch (type) {
                case 0:
                    decoded[index] = current;
                    current = "".intern();
                    index = 2;
                    phase = 1;
                    break;
                case 1:
                    decoded[index] = current;
                    current = "".intern();
                    index = 3;
                    phase = 2;
                    break;
                case 2:
                    decoded[index] = current;
                    current = "".intern();
                    index = 4;
                    phase = 3;
                    break;
                case 3:
                    decoded[index] = current;
                    current = "".intern();
                    index = 5;
                    phase = 4;
                    break;
                case 4:
                    decoded[index] = current;
                    current = "".intern();
                    index = 6;
                    phase = 5;
                    break;
                case 5:
                    decoded[index] = current;
                    current = "".intern();
                    index = 7;
                    phase = 6;
                    break;
                case 6:
                    decoded[index] = current;
                    current = "".intern();
                    index = 8;
                    phase = 7;
                    break;
                case 7:
                    decoded[index] = current;
                    current = "".intern();
                    index = 9;
                    phase = 8;
                    break;
                case 8:
                    decoded[index] = current;
                    current = "".intern();
                    index = 10;
                    phase = 9;
                    break;
                case 9:
                    decoded[index] = current;
                    current = "".intern();
                    index = 11;
                    phase = 10;
                    break;
                case 10:
                    decoded[index] = current;
                    current = "".intern();
                    index = 12;
                    phase = 11;
                    break;
                case 11:
                    decoded[index] = current;
                    current = "".intern();
                    index = 13;
                    phase = 12;
                    break;
                case 12:
                    decoded[index] = current;
                    return decoded;
                default:
                    decoded[index] = current;
                    current = "".intern();
                    index = 1;
                    phase = 0;
                    break;
            }
        }
    }
}
