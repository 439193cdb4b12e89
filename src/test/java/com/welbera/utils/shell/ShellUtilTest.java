package com.welbera.utils.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** ShellUtil runs a real "sh"; output larger than a pipe must not block it. */
public class ShellUtilTest {

    @Test(timeout = 20000)
    public void bigOutputOnEitherPipeDoesNotHang() {
        ShellUtil.CommandResult r = ShellUtil.execCommand("yes | head -c 200000", false, false);
        assertEquals(0, r.result);
        assertNull(r.successMsg);
        r = ShellUtil.execCommand("yes | head -c 200000 >&2; exit 3", false, true);
        assertEquals(3, r.result);
        assertEquals(100000, r.errorMsg.length());
        assertEquals("", r.successMsg);
    }
}
