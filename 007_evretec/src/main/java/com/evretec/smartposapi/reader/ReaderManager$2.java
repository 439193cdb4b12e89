/*
 * Resumes a read request once remote activation has been attempted, holding the requested mode,
 * the caller's callback and the ReaderManager it reports to.
 */
package com.evretec.smartposapi.reader;

import cn.com.keshengxuanyi.mobilereader.NFCReaderHelper;

import com.evretec.smartposapi.remoteauth.RemoteDownloadCallback;

class ReaderManager$2 implements RemoteDownloadCallback {
    final int val$mode;
    final ReadCallback val$callback;
    final ReaderManager outer;

    ReaderManager$2(final ReaderManager this$0, final int val$mode, final ReadCallback val$callback) {
        this.outer = this$0;
        this.val$mode = val$mode;
        this.val$callback = val$callback;
    }

    @Override//RemoteDownloadCallback
    public void onSuccess() {
        // The new NFCReaderHelper is built from the manager's context, handler and app
        // credentials, and it is stored on the manager before reading starts with the saved mode.
        this.outer.nfcReaderHelper = new NFCReaderHelper(this.outer.context, this.outer.uiHandler, this.outer.appKey, this.outer.appSecret);
        this.outer.startReadingInternal(this.val$mode, this.val$callback);
    }

    @Override//RemoteDownloadCallback
    public void onFailure(final String s, final String s2) {
        // Reports NOT_ACTIVITED with the first failure string in the ticket slot; the second
        // string is not passed on.
        this.val$callback.onResult(ReadStatus.NOT_ACTIVITED, null, s, null);
    }
}
