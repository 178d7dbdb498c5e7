// Stand-in for the base SDK's fee mode of a sent transaction.
package com.zendetor.base.ibiconomy

enum class FeeMode { NATIVE }
