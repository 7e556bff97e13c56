/*
 * Stand-in for the meeting server's mini-program code service (/rtc/wx/wxa/...), which the
 * recommend page's share card reads (HybridActivity.getWxSharedImg through MeetingApiHelper):
 * getWechatPersonInfo turns the person_info it is given (referrer_account_id=ID) into the scene
 * of a mini-program code; getwxacodeunlimit draws a code for that scene. The WeChat service draws
 * a real mini-program code; this one draws a small square grid of the scene's SHA-256 bits, as a
 * PNG whose base64 goes in qrCodeUrl (what SaveWxCodeData carries and the card decodes).
 */
package meetingserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.imageio.ImageIO;

class WxaCode {
    /** modules a side (the 256 bits of the scene's hash, 16 x 16) and pixels a module; a module of quiet border round it */
    private static final int MODULES = 16, SCALE = 6;

    static HttpApi.Reply answer(HttpApi.Req r) {
        if (r.path.endsWith("/getWechatPersonInfo")) {
            // the scene of the caller's code is what it told about the person (at most 32 characters, as WeChat takes)
            String info = r.s("person_info");
            if (info.isEmpty() || info.length() > 32) return HttpApi.fail("400", "person_info must be 1 to 32 characters");
            return HttpApi.ok(info);
        }
        String scene = r.s("scene");
        if (scene.isEmpty()) return HttpApi.fail("400", "scene is required");
        try {
            return HttpApi.ok(HttpApi.map("qrCodeUrl", Base64.getEncoder().encodeToString(png(scene))));
        } catch (IOException | NoSuchAlgorithmException e) {
            return HttpApi.fail("500", e.toString());
        }
    }

    /** The scene's hash bits as dark modules on white, with a white border of one module. */
    private static byte[] png(String scene) throws IOException, NoSuchAlgorithmException {
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(scene.getBytes(StandardCharsets.UTF_8));
        int side = (MODULES + 2) * SCALE;
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int mx = x / SCALE - 1, my = y / SCALE - 1, bit = my * MODULES + mx;
                boolean dark = mx >= 0 && my >= 0 && mx < MODULES && my < MODULES && (bits[bit / 8] >> (bit % 8) & 1) == 1;
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
