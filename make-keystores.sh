#!/usr/bin/env bash
# Makes the key stores of the server (.svr_jar_keystore) and of the GUI (.gui_jar_keystore) in the
# working directory: JKS, one key pair that both hold, so each side trusts the other. Their password
# is the digest (MD5, hex) that the programs compute of the jar they run from, so run this from the
# project root after each build:  ./make-keystores.sh [target/sypbatch-1.0.jar]
set -euo pipefail
jar=${1:-target/sypbatch-1.0.jar}
pass=$(md5sum "$jar" | cut -d' ' -f1)
rm -f .svr_jar_keystore .gui_jar_keystore
keytool -genkeypair -keystore .svr_jar_keystore -storetype JKS -storepass "$pass" -keypass "$pass" \
  -alias sypbatch -keyalg RSA -dname "CN=sypbatch" -validity 3650 2>/dev/null
cp .svr_jar_keystore .gui_jar_keystore
echo "Made .svr_jar_keystore and .gui_jar_keystore for $jar"
