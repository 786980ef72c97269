/*
 * Encodes TEXT as a 300 by 300 QR matrix with a UTF-8 hint so that non-ASCII text keeps its bytes.
 * It then copies each module into an RGB image pixel by pixel, black for set and white for clear,
 * and writes the image as PNG. The image takes the matrix's own width and height instead of
 * assuming 300.
 */
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes a PNG picture of a QR code holding TEXT, made with ZXing's own writer:
 *   mvn -q -Pexample test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=QrPicture -Dexec.args="TEXT FILE"
 */
public class QrPicture {
    public static void main(String[] args) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(args[0], BarcodeFormat.QR_CODE, 300, 300,
                Map.of(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name()));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", new File(args[1]));
        System.out.println("wrote " + args[1]);
    }
}
