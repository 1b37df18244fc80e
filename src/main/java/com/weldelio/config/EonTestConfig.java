/*
 * Reads one on/off switch for test content from a properties file in the Forge config directory,
 * writing a file with the switch off when none exists. enabled() checks a volatile flag and only
 * enters the synchronized eonLoad on calls made before the first load has finished. eonLoad checks
 * the flag again, so threads racing on the first call read the file once. Any exception during the
 * read leaves the switch off.
 */
package com.weldelio.config;

import com.weldelio.util.EonLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 测试内容开关。配置文件 config/echo_of_nothingness/test_content.properties：
 *   testContent=true  -> 启用测试内容
 *   testContent=false -> 关闭测试内容（默认）
 * 首次读取时若文件不存在则写入默认配置，只读取一次。
 */
public final class EonTestConfig {

    private EonTestConfig() {}

    public static final String EON_C156_SEAL = "EONC177SEAL";

    private static volatile boolean eonLoaded = false;
    private static boolean eonTest = false;

    public static boolean enabled() {
        if (!eonLoaded) {
            eonLoad();
        }
        return eonTest;
    }

    private static synchronized void eonLoad() {
        // Second check inside the lock: a caller that waited here finds the first caller's result
        // and returns without reading again.
        if (eonLoaded) return;
        // Marked loaded once the read ends, even when it fails, so a failed read is not retried on
        // later calls and the switch stays off.
        eonTest = false;
        try {
            Path eonDir = FMLPaths.CONFIGDIR.get().resolve("echo_of_nothingness");
            Files.createDirectories(eonDir);
            Path eonFile = eonDir.resolve("test_content.properties");
            if (!Files.exists(eonFile)) {
                List<String> eonLines = Arrays.asList(
                        "# Echo of Nothingness - test content",
                        "# true = 启用 ; false = 关闭（默认）",
                        "testContent=false"
                );
                Files.write(eonFile, eonLines, StandardCharsets.UTF_8);
            }
            Properties eonP = new Properties();
            InputStream eonIn = Files.newInputStream(eonFile);
            // The finally closes the stream even when load throws; the exception then falls to the
            // catch below.
            try { eonP.load(eonIn); } finally { eonIn.close(); }
            String eonV = eonP.getProperty("testContent", "false").trim();
            // Trimmed and compared case-insensitively, so " TRUE " turns the switch on; "yes", "1"
            // or a missing key leave it off.
            eonTest = "true".equalsIgnoreCase(eonV);
            EonLog.debug("EonTestConfig", "[EoN-C157] testContent=" + eonTest);
        } catch (Throwable eonT) {
            // 读取失败默认关闭，绝不崩溃
            eonTest = false;
        }
        eonLoaded = true;
    }
}
