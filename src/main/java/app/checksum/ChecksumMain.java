package app.checksum;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.MessageDigestAlgorithms;

/**
 * Compute message digests of multiple algorithms for multiple files/directories/strings.
 */
public class ChecksumMain {

    /**
     * The command line arguments.
     */
    private final String[] arguments;

    /**
     * The name of the algorithm to use: "ALL" or "*" means all
     */
    private final String algorithm;

    /**
     * The files to process. Could be files, directories, or strings.
     */
    private final String[] files;

    /**
     * Constructor.
     * @param args the command line arguments
     * @see #main(String[])
     */
    private ChecksumMain(String[] args) {
        if (args == null) {
            throw new IllegalArgumentException("args");
        }
        if (args.length == 0) {
            throw new IllegalArgumentException(
                String.format(
                    "Usage: java %s [algorithm] [FILE|DIRECTORY|string] ...",
                    ChecksumMain.class.getName()
                )
            );
        }
        this.arguments = args;

        algorithm = args[0];

        if (args.length <= 1) {
            this.files = null;
        } else {
            this.files = new String [args.length - 1];
            System.arraycopy(args, 1, this.files, 0, this.files.length);
        }
    }

    /**
     * Computes message digests of all the files, directories, or strings specified with each of the
     * given algorithms that is available.
     * @param names the algorithm names
     * @throws IOException in case of file reading problems
     */
    private void digestAllAlgorithms(String[] names) throws IOException {
        for (String name : names) {
            if (DigestUtils.isAvailable(name)) {
                digestString(name + " ", name);
            }
        }
    }

    /**
     * Computes message digests of all the files in the specified list.
     * @param algo the prefix printed before each digest
     * @param digester the message digester
     * @param files a list of files to process.
     * @throws IOException in case of file reading problems
     */
    private void digestFilesInDir(String algo, MessageDigest digester, File[] files) throws IOException {
        for (File file : files) {
            if (file.isFile()) {
                printDigest(algo, DigestUtils.digest(digester, file), file.getName());
            }
        }
    }

    /**
     * Computes message digests for all the specified files, directories, or raw strings.
     * @param algo the prefix printed before each digest
     * @param digester the digester to use
     * @throws IOException in case of file reading problems
     */
    private void digestInputs(String algo, MessageDigest digester) throws IOException {

        if (this.files == null) {
            printDigestNoName(algo, DigestUtils.digest(digester, System.in));
        } else {
            for (String name : this.files) {
                File file = new File(name);
                if (file.isFile()) {
                    printDigest(algo, DigestUtils.digest(digester, file), name);
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        digestFilesInDir(algo, digester, files);
                    }
                } else {
                    // just a plain string
                    printDigestNoName(algo, DigestUtils.digest(digester, name.getBytes(Charset.defaultCharset())));
                }
            }
        }
    }

    /**
     * Runs this main class, parsing the command line arguments and performing the requested task.
     * @throws IOException in case of file reading problems
     */
    private void run() throws IOException {
        if (this.algorithm.equalsIgnoreCase("ALL") || this.algorithm.equals("*")) {
            digestAllAlgorithms(MessageDigestAlgorithms.values());
        } else {
            MessageDigest digester = DigestUtils.getDigest(this.algorithm, null);
            if (digester != null) {
                digestInputs("", digester);
            } else {
                digester = DigestUtils.getDigest(this.algorithm.toUpperCase(Locale.ROOT));
                digestInputs("", digester);
            }
        }
    }

    /**
     * Computes the message digests of all inputs with the named algorithm.
     * @param algo the prefix printed before each digest
     * @param str the algorithm name
     * @throws IOException in case of file reading problems
     */
    private void digestString(String algo, String str) throws IOException {
        MessageDigest digester = DigestUtils.getDigest(str);
        digestInputs(algo, digester);
    }

    /**
     * Prints out a digest value and its file name (if not a raw system input).
     * @param algo the prefix printed before the digest
     * @param digestBytes the digest value
     * @param filename the file name, or {@code null} if no file name is provided
     */
    private void printDigest(String algo, byte[] digestBytes, String filename) {
        System.out.println(algo + Hex.encodeHexString(digestBytes) + (filename != null ? "  " + filename : ""));
    }

    /**
     * Main entry point.
     * @param args the command line arguments
     * @throws IOException in case of file reading problems
     */
    public static void main(String[] args) throws IOException {
        new ChecksumMain(args).run();
    }

    /**
     * Prints out a digest value without a file name.
     * @param algo the prefix printed before the digest
     * @param digestBytes the digest value
     */
    private void printDigestNoName(String algo, byte[] digestBytes) {
        printDigest(algo, digestBytes, null);
    }

    @Override
    public String toString() {
        return String.format("", super.toString(), Arrays.toString(this.arguments));
    }
}
