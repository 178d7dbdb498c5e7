// Stand-in for the WalletConnect relay, which can't be reached here: it only keeps the metadata.
package com.wallet.connect

import android.app.Application
import com.connect.common.model.DAppMetadata

object WalletConnectAdapterManager {
    var dAppMetadata: DAppMetadata? = null
        private set

    fun init(application: Application, dAppMetadata: DAppMetadata) {
        this.dAppMetadata = dAppMetadata
    }
}
