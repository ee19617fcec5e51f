#!/bin/bash
# Makes the backend stand-in's TLS key pair (target/stubserver/server.p12) with a self-signed certificate for every
# name in stubs/server/hosts, and a trust store holding only that certificate (target/stubserver/trust.p12).
# Password of both: changeit. Does nothing when both exist and are newer than the hosts file.
set -euo pipefail
root="$(cd "$(dirname "$0")/../.." && pwd)"
hosts="$root/stubs/server/hosts"
out="$root/target/stubserver"
if [ "$out/server.p12" -nt "$hosts" ] && [ -f "$out/trust.p12" ]; then exit 0; fi
mkdir -p "$out"
rm -f "$out/server.p12" "$out/trust.p12" "$out/server.cer"
san=$(grep -v '^#' "$hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app.example" \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias stubserver -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer"
keytool -importcert -noprompt -alias stubserver -file "$out/server.cer" -storetype PKCS12 \
    -keystore "$out/trust.p12" -storepass changeit
