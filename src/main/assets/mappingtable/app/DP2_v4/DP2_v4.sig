DP2 firmware v4 signature
