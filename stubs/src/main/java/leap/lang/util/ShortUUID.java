// Stand-in for the engine framework's short id: a random UUID written in 22 URL-safe characters.
package leap.lang.util;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

public final class ShortUUID {

    public static String randomUUID() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
    }

    private ShortUUID() {
    }
}
