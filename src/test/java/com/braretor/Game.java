package com.braretor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the game as the README starts it: the stand-in launcher in its own JVM, in a game folder,
 * with console lines on its standard input. Returns everything it printed.
 */
final class Game {
    private Game() {}

    /** The output without the log lines, so that what the player sees reads in order. */
    static String visible(String out) {
        return out.replaceAll("(?m)^\\[main] [A-Z]+ .*\n", "");
    }

    static String play(Path folder, String... lines) {
        return playWith(folder, List.of(), lines);
    }

    static String playWith(Path folder, List<String> options, String... lines) {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Launcher", folder.toString()));
        command.addAll(options);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // input is written beside the reading, so that a long input cannot block on a full output pipe
            Thread writer = new Thread(() -> {
                try (OutputStream in = process.getOutputStream()) {
                    in.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            writer.start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(120, TimeUnit.SECONDS)) process.destroyForcibly();
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
