package com.elrorio.inet.ftps;

import com.elrorio.filetransfer.ComponentFileTransferFactory;
import com.elrorio.filetransfer.FileTransferParameters;
import com.elrorio.filetransfer.OperationException;
import com.elrorio.filetransfer.Protocol;
import com.elrorio.ftcl.FullFtpShell;
import com.elrorio.ftcl.commands.FtclScriptReader;
import com.elrorio.ftcl.commands.FtclTransferParameters;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.LicenseChecker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Ftps is gated by the licence check: constructing it, an FtpsTransfer, an FTCL ftps session or a secure FTP shell is refused. */
@Timeout(30)
class FtpsLicenceTest {
    private static final String REFUSAL = new LicenseChecker().getMessage();

    @Test
    void constructingFtpsIsRefused() {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new Ftps("127.0.0.1", "user", "password"));
        assertEquals(REFUSAL, refused.getMessage());
    }

    @Test
    void ftpsTransferIsRefused() {
        FileTransferParameters parameters = new FileTransferParameters(Protocol.FTPS, "127.0.0.1", 21, null, "user", "password",
                false, false, false, null, null);
        OperationException refused = assertThrows(OperationException.class,
                () -> ComponentFileTransferFactory.defaultFactory().transferFor(parameters));
        assertEquals(REFUSAL, refused.getCause().getMessage());
    }

    @Test
    void ftclScriptWithProtocolFtpsIsRefused(@TempDir Path work) {
        String script = "protocol ftps\nhost 127.0.0.1\nuser user\npassword password\nconnect\n";
        FtclTransferParameters parameters = new FtclTransferParameters(null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null);
        parameters.setLocalDirectory(work.toFile());
        Exception refused = assertThrows(Exception.class, () -> FtclScriptReader.createDefault()
                .load(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), parameters, new OptionMap()));
        Throwable cause = refused;
        while (cause != null && !REFUSAL.equals(cause.getMessage())) {
            cause = cause.getCause();
        }
        assertTrue(cause != null, refused.toString());
    }

    @Test
    void fullFtpShellSecureOptionIsRefused(@TempDir Path work) throws Exception {
        Set<String> classPath = new LinkedHashSet<String>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        for (ClassLoader l = Thread.currentThread().getContextClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) l).getURLs()) {
                    classPath.add(new File(url.toURI()).getPath());
                }
            }
        }
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", String.join(File.pathSeparator, classPath), FullFtpShell.class.getName(),
                "127.0.0.1", "-user", "user", "-password", "password", "-secure", "true")
                .directory(work.toFile()).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(20, TimeUnit.SECONDS), output);
        assertEquals(1, process.exitValue(), output);
        assertTrue(output.contains(REFUSAL), output);
    }
}
